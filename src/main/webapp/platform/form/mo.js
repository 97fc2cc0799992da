// The mobile view of a form (FormInfoMoPage, /forminfo_mo?formId=): the list follows the chosen page, all the form's
// inputs are added at once, and a chosen component ("page.name") fills the empty title and page of its form.
function pageNameChange()
{
    var form = document.getElementById("crud$query");
    if (form.elements["groupName"])
        form.elements["groupName"].value = "";
    query();
}

function addAll()
{
    crud$.post("addAll", crud$.params());
}

function componentNameChange()
{
    var form = document.getElementById("crud$form");
    var name = form.elements["entity.componentName"].value, dot = name.indexOf(".");
    if (!form.elements["entity.title"].value)
        form.elements["entity.title"].value = name.substring(dot + 1);
    if (dot > 0 && !form.elements["entity.pageName"].value)
        form.elements["entity.pageName"].value = name.substring(0, dot);
}
