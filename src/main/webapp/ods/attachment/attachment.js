// The script of the related materials (相关材料) dialog of a flow's form: the checked materials become uploads of
// the form's file list (saveAttachment).

function ok()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择材料');
        return;
    }
    var data = crud$.params();
    keys.forEach(function (k)
    {
        data.append('keys', k);
    });
    crud$.call('saveAttachment', data).then(function (t)
    {
        if (t == null)
            return;
        if (window.opener)
            window.opener.location.reload();
        closeWindow();
    });
}

function cancel()
{
    closeWindow();
}
