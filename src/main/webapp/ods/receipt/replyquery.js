// The script of the receipts a department is to reply to.

/** Opens the received document of a receipt (accepting it first if it is not accepted yet) at its flow's step. */
function showReceive(receiveId, state)
{
    if (!receiveId)
    {
        alert('此回执没有收文');
        return;
    }
    crud$.call('/ods/receivelist/accept', new URLSearchParams({receiveId: receiveId})).then(function (url)
    {
        if (url != null)
            System.openPage(JSON.parse(url));
    });
}

/** Fills in the receipt of a received document: the receipt is filled in at its flow's step. */
function showReceipt(receiveId)
{
    showReceive(receiveId, '');
}
