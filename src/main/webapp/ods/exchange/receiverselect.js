// The script of the list of the departments' receivers (UserSendDeptCrud).

/** Adds receivers: the dialog to choose sending departments and the users who receive their documents. */
function add()
{
    System.showModal('/ods/exchange/receiverselect?' + crud$.params().toString());
}

/** Modifies the receivers of a sending department. */
function toModify(deptId)
{
    System.showModal('/ods/exchange/showmodify/' + deptId);
}

/** Deletes the receivers of the checked sending departments through the page's own delete, then lists again. */
function deleteAll()
{
    var k = crud$.keys();
    if (!k.length)
        alert('请选择要删除的记录');
    else if (confirm('确定删除选中的记录？'))
        crud$.post('/usersenddept/delete', new URLSearchParams(k.map(function (deptId)
        {
            return ['deptIds', deptId];
        })));
}
