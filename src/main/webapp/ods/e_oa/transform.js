// The E-OA file conversion of a flow page (EoaFlowExtension): its reset action is executed by the page, which
// converts the flow's form, text and attachments again.
flow$.actionNames.resetFile = '重置文件';

function resetFile()
{
    if (confirm('重新生成这份文件的稿纸、正文和附件？'))
        flow$.post('execute', {actionId: 'resetFile'}, '已重置');
}
