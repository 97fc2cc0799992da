// The script of the receipts a department is to reply to.

/** Opens the received document of a receipt: one not accepted yet is accepted from the receive list first. */
function showReceive(receiveId, state)
{
    if (!receiveId || state == 'noAccepted')
        System.openPage('/ods/receivelist?state=noAccepted');
    else
        System.openPage('/ods/receivelist?receiveId=' + receiveId);
}

/** Fills in the receipt of a received document. */
function showReceipt(receiveId)
{
    showReceive(receiveId, '');
}
