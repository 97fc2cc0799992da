// The actions of a stat table's row in the table list (StatTableCrud): each posts to the page's service.
function createTable(tableId)
{
    statTable$("createTable", tableId, "数据库表已创建");
}

function archive(tableId)
{
    statTable$("archive", tableId, "历史数据已归档");
}

function truncate(tableId)
{
    if (confirm("确定清空此数据表的数据？"))
        statTable$("truncate", tableId, "数据已清空");
}

function statTable$(method, tableId, done)
{
    crud$.call(method, new URLSearchParams({tableId: tableId})).then(function (text)
    {
        if (text != null)
            alert(done);
    });
}
