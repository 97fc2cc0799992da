// The SMS replies (SmsReplyQuery, /message/sms/reply): 回复 answers them by SMS, 详情 shows every receipt and reply
// of a message (SmsReplyQuery1).
function showReplies(receiptId)
{
    System.openPage("/message/sms/reply1?receiptId=" + encodeURIComponent(receiptId));
}

/** Answers the replies of a message: the answer goes by SMS to the phones that replied. */
function reply(receiptId)
{
    var content = prompt('回复内容');
    if (content)
        crud$.post('reply', new URLSearchParams({receiptId: receiptId, content: content}));
}
