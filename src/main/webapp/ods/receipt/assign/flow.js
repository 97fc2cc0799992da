// The assign receipt component of a flow page (AssignReceiptFlowComponent): the document's assign receipt (批办笺)
// itself, besides the replies that /ods/receipt/flow.js links.
flow$.onLoad.push(function (files)
{
    if (files.receiptId)
    {
        var links = document.getElementById('flow$links');
        links.appendChild(document.createTextNode(' '));
        links.appendChild(flow$.el('a', '批办笺', {
            href: crud$.path('/ods/receipt/assign/' + files.receiptId), target: '_blank'
        }));
    }
});
