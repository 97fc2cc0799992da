// The operation audits (OperationAuditQuery, /OperationAuditQuery): a row's remark and error, cancelling an audit,
// the audit form's save, and the flow instance actions of an audit on a document.
function showRemark(auditId)
{
    audit$show("showRemark", auditId);
}

function showError(auditId)
{
    audit$show("showError", auditId);
}

function audit$show(method, auditId)
{
    crud$.call(method, new URLSearchParams({auditId: auditId})).then(function (text)
    {
        if (text != null)
            alert(JSON.parse(text));
    });
}

function doCancel(auditId)
{
    if (!confirm("确定作废此审核？"))
        return;
    crud$.call("doCancel", new URLSearchParams({auditId: auditId})).then(function (text)
    {
        if (text == null)
            return;
        if (text != "true")
            alert("此审核已处理，不能作废");
        location.reload();
    });
}

function doAudit()
{
    crud$.call("doAudit", crud$.form("crud$form")).then(function (text)
    {
        if (text == null)
            return;
        // the service answers "fail" when the agreed operation failed, else nothing
        alert(text.indexOf("fail") >= 0 ? "审核的操作执行失败，见审核状态" : "审核完成");
        location.href = crud$.address(crud$.url);
    });
}

function openDocument(instanceId)
{
    System.openPage("/ods/flow/instance/" + instanceId + "/open");
}

function instanceControl(instanceId)
{
    System.openPage("/audit/flow/control/instance/" + instanceId);
}
