// The pages of a designer 3 form (Form3PageCrud, /form3page?formId=): a page's file, and its design (the page's
// edit form, which takes a new form file).
function downPage(id)
{
    window.open(crud$.path("/form3info/" + crud$.params().get("formId") + "/page/" + id + "/down"));
}

function editPage(id)
{
    show(id);
}
