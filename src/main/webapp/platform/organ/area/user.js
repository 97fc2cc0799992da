// The area users page (AreaUserCrud): import users from the template, with the role they get in their departments.
function importUsers()
{
    var input = document.createElement('input');
    input.type = 'file';
    input.accept = '.xls';
    input.onchange = function ()
    {
        var roleId = input.files.length ? prompt('导入用户的默认角色编号', '1') : null;
        if (!roleId)
            return;
        var d = new FormData();
        crud$.params().forEach(function (v, k)
        {
            d.append(k, v);
        });
        d.append('defaultRoleId', roleId);
        d.append('file', input.files[0]);
        crud$.call('importUsers', d).then(function (t)
        {
            if (t != null)
            {
                alert(t || '导入完成');
                location.reload();
            }
        });
    };
    input.click();
}
