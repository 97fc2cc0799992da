// The flow instances under audit (AuditInstanceManager, /audit/instance_manager): ending an instance, ending the
// chosen ones and maintaining its steps are submitted as audits (made through OperationAuditQuery with the user's
// explanation) that an auditor agrees to.
function audit$submit(targetId)
{
    var check = targetId ? crud$.call("submitAble", new URLSearchParams({targetId: targetId})) : Promise.resolve("true");
    return check.then(function (able)
    {
        if (able == null)
            return null;
        if (able != "true")
        {
            alert("此流程有待审核的操作，审核后才能再提交");
            return null;
        }
        var explain = prompt("提交说明（本次操作的原因）");
        if (explain == null)
            return null;
        var data = new URLSearchParams({"new$": "true", "entity.explain": explain, targetType: "OdFlowInstance"});
        if (targetId)
            data.set("targetId", targetId);
        return crud$.call("/OperationAuditQuery/save", data);
    });
}

function audit$instance(method, instanceId)
{
    audit$submit(String(instanceId)).then(function (auditId)
    {
        if (!auditId)
            return;
        crud$.call(method, new URLSearchParams({instanceId: instanceId, auditId: auditId})).then(function (text)
        {
            if (text != null)
                alert("已提交审核");
        });
    });
}

function stopInstance(instanceId)
{
    audit$instance("auditStop", instanceId);
}

function control(instanceId)
{
    audit$instance("auditInstanceControl", instanceId);
}

function stopAll()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert("请选择要办结的流程");
        return;
    }
    audit$submit(null).then(function (auditId)
    {
        if (!auditId)
            return;
        var data = new URLSearchParams({auditId: auditId});
        keys.forEach(function (key)
        {
            data.append("keys", key);
        });
        crud$.call("auditStopAll", data).then(function (text)
        {
            if (text != null)
                alert("已提交审核");
        });
    });
}
