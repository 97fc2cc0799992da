// The script of the ledger exports: 生成 builds the files of the checked exports (createZip), showing its progress.

function createZip()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择要生成的导出');
        return;
    }
    var data = new URLSearchParams();
    keys.forEach(function (id)
    {
        data.append('ids', id);
    });
    var status = document.querySelector('.crud-buttons').appendChild(document.createElement('span'));
    var timer = setInterval(function ()
    {
        fetch(crud$.path('/net/cyan/arachne/progress?type=OaLedgerProgressInfo'), {credentials: 'same-origin'})
            .then(function (r)
            {
                return r.json();
            }).then(function (p)
            {
                status.textContent = p.description || '';
            });
    }, 500);
    crud$.post('createZip', data).then(function ()
    {
        clearInterval(timer);
    });
}
