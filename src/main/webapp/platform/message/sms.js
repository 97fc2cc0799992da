// The SMS replies (SmsReplyQuery, /message/sms/reply): 详情 shows every receipt and reply of a message
// (SmsReplyQuery1).
function showReplies(receiptId)
{
    System.openPage("/message/sms/reply1?receiptId=" + encodeURIComponent(receiptId));
}
