// The script of the batch end date dialog: its ok asks for the batch end (doBatchEnd) of the users it was
// opened for, over the dates chosen.

function ok()
{
    // the form has the dates and the users (its hidden crud parameters)
    var data = crud$.form('crud$form');
    data.delete('new$');
    data.set('type', new URLSearchParams(location.search).get('type'));
    crud$.call('doBatchEnd', data).then(function (t)
    {
        if (t == null)
            return;
        alert('已提交，稍后将在后台完成');
        closeWindow();
    });
}

function cancel()
{
    closeWindow();
}
