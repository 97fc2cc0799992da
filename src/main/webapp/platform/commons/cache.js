// The cache page (CacheCrud, /cache?name=): 清空缓存 removes every entry of the named cache (the page's clear).
// Its button calls window.clear, as a bare clear in a button would be the document's own.
function clear()
{
    if (!confirm("确定清空此缓存？"))
        return;
    crud$.call("clear", crud$.params()).then(function (text)
    {
        if (text == null)
            return;
        alert("缓存已清空");
        location.reload();
    });
}
