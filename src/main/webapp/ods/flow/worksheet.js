// The document work lists (/ods/flow/worksheet and the lists like it, AbstractOdWorkSheetItemList): a row opens
// its step's flow page; the checked rows are hidden from the list or shown again.
function openForm(instanceId, stepId, type)
{
    location.href = crud$.path('/ods/flow/' + type + '?stepId=' + stepId);
}

function crud$hide(hide)
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择文件');
        return;
    }
    var d = new URLSearchParams();
    keys.forEach(function (k)
    {
        d.append('stepIds', k);
    });
    d.append('hide', hide);
    crud$.post('hideItems', d);
}

function hideItems()
{
    crud$hide(true);
}

function showItems()
{
    crud$hide(false);
}

// a row opens its step (the page asks the list for the step's address)
document.querySelectorAll('tr[data-key]').forEach(function (row)
{
    row.ondblclick = function ()
    {
        crud$.call('stepUrl', new URLSearchParams({stepId: row.getAttribute('data-key')})).then(function (url)
        {
            if (url)
                location.href = crud$.path(JSON.parse(url));
        });
    };
});
