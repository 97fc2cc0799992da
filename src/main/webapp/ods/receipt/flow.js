// The receipt component of a flow page (ReceiptFlowComponent): once the document has a receipt, the page links
// to the departments' replies to it.
flow$.onLoad.push(function (files)
{
    if (files.receiptId)
    {
        document.getElementById('flow$links').appendChild(flow$.el('a', '回执反馈', {
            href: crud$.path('/ods/receipt/receiptreplyquery?receiptId=' + files.receiptId), target: '_blank',
            rel: 'opener'
        }));
    }
});
