// The assign receipt component of a flow page (AssignReceiptFlowComponent): once the document has its assign
// receipt (批办笺), the page links to it and to the departments' replies to it.
flow$.onLoad.push(function (files)
{
    if (files.receiptId)
    {
        var links = document.getElementById('flow$links');
        links.appendChild(flow$.el('a', '批办笺', {
            href: crud$.path('/ods/receipt/assign/' + files.receiptId), target: '_blank', rel: 'opener'
        }));
        links.appendChild(document.createTextNode(' '));
        links.appendChild(flow$.el('a', '回执反馈', {
            href: crud$.path('/ods/receipt/receiptreplyquery?receiptId=' + files.receiptId), target: '_blank',
            rel: 'opener'
        }));
    }
});
