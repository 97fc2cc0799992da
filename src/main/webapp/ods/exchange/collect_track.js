// The script of the tracking of an instance's collects (the checked rows are receiveIds).

function checkedReceiveIds()
{
    return Array.from(document.querySelectorAll('input[name=receiveIds]:checked, input[name=keys]:checked'))
        .map(function (box)
        {
            return box.value;
        });
}

/** Withdraws the collect from a department that has not accepted it. */
function withdraw(receiveId)
{
    if (!confirm('确定撤回？'))
        return;
    var data = crud$.params();
    data.set('withdrawRemind', confirm('是否通知对方？'));
    crud$.post('/ods/collect/' + receiveId + '/withdraw', data);
}

/** Withdraws the collect from the checked departments. */
function withdrawSelected()
{
    var ids = checkedReceiveIds();
    if (!ids.length)
    {
        alert('请选择部门');
        return;
    }
    if (!confirm('确定从选择的部门撤回？'))
        return;
    var data = crud$.params();
    data.set('withdrawRemind', confirm('是否通知对方？'));
    ids.forEach(function (id)
    {
        data.append('receiveIds', id);
    });
    crud$.post('withdrawSelected', data);
}

/** Writes a message to the checked departments (the message dialog). */
function notifySelected()
{
    var ids = checkedReceiveIds();
    if (!ids.length)
    {
        alert('请选择部门');
        return;
    }
    var q = crud$.params();
    ids.forEach(function (id)
    {
        q.append('receiveIds', id);
    });
    System.showModal('/ods/collect/notify?' + q.toString());
}

/** Writes a message to the departments that have not answered (the message dialog). */
function notifyNoEnd()
{
    var q = crud$.params();
    q.set('noEnd', 'true');
    System.showModal('/ods/collect/notify?' + q.toString());
}
