// The departments under audit (AuditDeptCrud, /audit/deptCrud): a save or a delete is not done at once but submitted
// as an audit (made through OperationAuditQuery with the user's explanation) that an auditor agrees to.
function audit$submit(targetId)
{
    var check = targetId ? crud$.call("submitAble", new URLSearchParams({targetId: targetId})) : Promise.resolve("true");
    return check.then(function (able)
    {
        if (able == null)
            return null;
        if (able != "true")
        {
            alert("此部门有待审核的操作，审核后才能再提交");
            return null;
        }
        var explain = prompt("提交说明（本次操作的原因）");
        if (explain == null)
            return null;
        var data = new URLSearchParams({"new$": "true", "entity.explain": explain, targetType: "Dept"});
        if (targetId)
            data.set("targetId", targetId);
        return crud$.call("/OperationAuditQuery/save", data);
    });
}

function save()
{
    var form = crud$.form("crud$form");
    var isNew = form.get("new$") == "true";
    audit$submit(isNew ? null : form.get("entity.deptId")).then(function (auditId)
    {
        if (!auditId)
            return;
        form.set("auditId", auditId);
        crud$.call("auditSave", form).then(function (text)
        {
            if (text == null)
                return;
            alert("已提交审核");
            location.href = crud$.url + "?" + crud$.params().toString();
        });
    });
}

function ok()
{
    save();
}

function deleteAll()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert("请选择要删除的记录");
        return;
    }
    var next = function (i)
    {
        if (i >= keys.length)
        {
            alert("已提交审核");
            location.reload();
            return;
        }
        audit$submit(keys[i]).then(function (auditId)
        {
            if (!auditId)
                return;
            crud$.call("auditDel", new URLSearchParams({auditId: auditId, key: keys[i]})).then(function (text)
            {
                if (text != null)
                    next(i + 1);
            });
        });
    };
    next(0);
}
