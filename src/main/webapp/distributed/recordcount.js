// The record counts of a running switch (RecordCountQuery): the table being copied and the rows still queued,
// read from the page's getProcess every few seconds.
(function ()
{
    var p = document.createElement('p');
    var view = document.querySelector('.crud-view');
    view.insertBefore(p, view.firstChild);

    function show()
    {
        crud$.call('getProcess', new URLSearchParams(location.search)).then(function (t)
        {
            if (t == null)
                return;
            var process = JSON.parse(t);
            p.textContent = '当前表：' + (process.currentTable || '无') + '，剩余 ' + (process.currentRemain || 0)
                + ' 条；全部剩余 ' + (process.totalRemain || 0) + ' 条';
            setTimeout(show, 5000);
        });
    }

    show();
})();
