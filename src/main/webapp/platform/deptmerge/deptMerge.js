// The department merges (DeptMergeItemCrud): a merge's per-table records, and merging again the tables that failed.
function toDeptMergeRecord(itemId)
{
    System.openPage("/platform/deptmerge/deptMergeRecordCrud?itemId=" + itemId);
}

function deptMergeItem0(itemId)
{
    if (!confirm("确定再次合并失败的数据表？"))
        return;
    crud$.call("deptMerge", new URLSearchParams({itemId: itemId})).then(function (text)
    {
        if (text == null)
            return;
        alert(JSON.parse(text) == "true" ? "合并完成" : "合并失败");
        location.reload();
    });
}
