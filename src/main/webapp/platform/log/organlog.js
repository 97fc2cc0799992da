// The organisation log (OrgOperationLogQuery, /OrgOperationLog): the 操作对象 condition is chosen by name among the
// users or departments (selectMembers) and kept as targetIds; changing the type clears it.
function changeType(select)
{
    organlog$setTargets([], []);
}

function showModal()
{
    var form = document.getElementById("crud$query");
    var word = prompt("操作对象的名称");
    if (!word)
        return;
    fetch(crud$.url + "/selectMembers?" + new URLSearchParams({word: word, type: form.elements["type"].value}),
        {credentials: "same-origin"}).then(function (r)
    {
        return r.json();
    }).then(function (members)
    {
        if (!members.length)
        {
            alert("没有名称为“" + word + "”的操作对象");
            return;
        }
        var ids = [], names = [];
        members.forEach(function (member)
        {
            ids = ids.concat(String(member.key).split(","));
            names.push(member.value);
        });
        organlog$setTargets(ids, names);
    });
}

function organlog$setTargets(ids, names)
{
    var form = document.getElementById("crud$query");
    form.querySelectorAll("input[name=targetIds]").forEach(function (e)
    {
        e.remove();
    });
    ids.forEach(function (id)
    {
        var input = document.createElement("input");
        input.type = "hidden";
        input.name = "targetIds";
        input.value = id;
        form.appendChild(input);
    });
    form.elements["targetNames"].value = names.join(",");
}
