// The work ledger (LedgerCrud) and its document choice (WorkSheetItemListSelect): add, read, edit and finish a
// job; relate a flow document to a job.

function addLedger()
{
    add();
}

function readLedger(ledgerId)
{
    location.href = crud$.address(crud$.path('/oa/ledger/readLedger/' + ledgerId));
}

function editLedger(ledgerId)
{
    show(ledgerId);
}

function finishJob(ledgerId)
{
    if (confirm('确定该工作已完成？'))
        crud$.post('finishLedger', new URLSearchParams({ledgerId: ledgerId}));
}

/** Relates the chosen document to the job, tells the job's form (the opener) and closes the choice. */
function addDocument(instanceId, ledgerId, stepId, type)
{
    var d = new URLSearchParams({instanceId: instanceId, stepId: stepId, type: type});
    if (ledgerId != null)
        d.set('ledgerId', ledgerId);
    crud$.call('saveDocument', d).then(function (t)
    {
        if (t == null)
            return;
        if (window.opener && window.opener.fillName)
        {
            window.opener.fillName(t);
            window.close();
        }
        else
            alert('已关联');
    });
}
