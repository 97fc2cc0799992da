// The important messages page (ImportantMsgCrud): publish a message again.

function rePublish(messageId)
{
    if (confirm('确定重新发布该信息？'))
        crud$.post('rePublishMessage', new URLSearchParams({messageId: messageId}));
}
