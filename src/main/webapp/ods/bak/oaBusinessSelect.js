// The script of the business model dialog of the ledgers: the checked businesses each get a ledger.

/** Makes a ledger of each checked business and goes back to the ledgers. */
function ok()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择业务');
        return;
    }
    var data = new URLSearchParams();
    keys.forEach(function (k)
    {
        data.append('ids', k);
    });
    crud$.call('/oa/businessLedger/crud/saveOaLedgerConfigList', data).then(function (t)
    {
        if (t == null)
            return;
        if (window.opener)
            window.opener.location.reload();
        closeWindow();
    });
}
