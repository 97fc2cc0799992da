// The user initialisation batches (UserinitBatchCrud, /UserinitBatchCrud): a batch's users, and initialising them
// (a new password each, sent to the user's phone) with the count of those done and failed.
function addUsers(batchId)
{
    System.openPage("/UserInitCrud?batchId=" + batchId);
}

function initUsers(batchId)
{
    if (!confirm("确定初始化此批次的用户？用户的密码将重置并以短信发送"))
        return;
    crud$.call("initUsersInfo", new URLSearchParams({batchId: batchId})).then(function (text)
    {
        if (text == null)
            return;
        var counts = JSON.parse(text);
        alert("初始化成功 " + counts[0] + " 人，失败 " + counts[1] + " 人");
    });
}
