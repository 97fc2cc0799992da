// The WeChat menu page (WeiXinMenuCrud): push the menu tree to the official account, read the account's menu back.

function crud$menu(method, done)
{
    var d = crud$.params();
    new URLSearchParams(location.search).forEach(function (v, k)
    {
        if (!d.has(k))
            d.set(k, v);
    });
    crud$.call(method, d).then(function (t)
    {
        if (t != null)
        {
            alert(done);
            location.reload();
        }
    });
}

function updateMenu()
{
    if (confirm('确定把菜单同步到公众号？'))
        crud$menu('updateMenu', '已同步到公众号');
}

function fetchMenu()
{
    if (confirm('确定从公众号读取菜单？'))
        crud$menu('fetchMenu', '已从公众号同步');
}
