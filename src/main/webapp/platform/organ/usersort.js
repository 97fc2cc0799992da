// The users' order (UserSortCrud, /UserSort): 新增 chooses users by name (the user selector's search) and adds them
// at the end of the order (addUsers).
function add()
{
    organ$chooseUsers().then(function (ids)
    {
        if (ids)
            crud$.post("addUsers", organ$ids("userIds", ids));
    });
}

/** Users whose names hold a word the user gives, confirmed by the user: their ids, or null. */
function organ$chooseUsers()
{
    var word = prompt("用户姓名");
    if (!word)
        return Promise.resolve(null);
    return fetch(crud$.path("/com/jalderia/platform/organ/PageUserSelector/queryItems?")
        + new URLSearchParams({keyword: word}), {credentials: "same-origin"}).then(function (r)
    {
        return r.json();
    }).then(function (items)
    {
        if (!items.length)
        {
            alert("没有姓名含“" + word + "”的用户");
            return null;
        }
        var names = items.map(function (item)
        {
            return item.text + (item.description ? "（" + item.description + "）" : "");
        });
        return confirm("添加以下用户？\n" + names.join("\n")) ? items.map(function (item)
        {
            return item.id;
        }) : null;
    });
}

function organ$ids(name, ids)
{
    var data = crud$.params();
    ids.forEach(function (id)
    {
        data.append(name, id);
    });
    return data;
}
