// The script of the sent documents.

/** Opens the flow of a sent document. */
function showSend(sendId)
{
    System.openPage('/ods/flow/send/' + sendId + '/open');
}
