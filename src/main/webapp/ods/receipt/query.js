// The script of the replies to a receipt, department by department.

/** Reminds a department that has not replied. */
function remind(receiptId, deptId)
{
    crud$.call('sendMessage', new URLSearchParams({receiptId: receiptId, deptId: deptId})).then(function (t)
    {
        if (t != null)
            alert('已提醒' + JSON.parse(t) + '反馈');
    });
}

/** Takes the receipt back from a department (with its reply, if it replied); the last one's takes the receipt away. */
function cancelReceipt(receiptId, deptId, hasReplied)
{
    if (!confirm('确定取消此部门的回执？'))
        return;
    crud$.call('cancelReceipt', new URLSearchParams({receiptId: receiptId, deptId: deptId, hasReplied: hasReplied}))
        .then(function (t)
        {
            if (t == null)
                return;
            if (JSON.parse(t))
            {
                alert('回执已取消');
                closeWindow();
            }
            else
                location.reload();
        });
}

/** Fills the receipt in for a department. */
function fillReceipt(documentId, deptId)
{
    System.openPage('/ods/receipt/assign/reply?documentId=' + documentId + '&deptId=' + deptId);
}
