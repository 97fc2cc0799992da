// The script of the archive catalog tree.

/** Copies the previous year's catalogs of the department into the year (the page's, else asked for) and shows it. */
function copyFromPreYear()
{
    var data = crud$.params();
    if (!data.get('year'))
    {
        var year = prompt('复制到哪一年的案卷目录？', new Date().getFullYear());
        if (!year)
            return;
        data.set('year', year);
    }
    crud$.call('copyFromPreYear', data).then(function (ret)
    {
        if (ret == null)
            return;
        if (ret == '0')
            alert('上一年没有案卷目录');
        else if (ret == '1')
            alert('上一年的案卷目录都已存在');
        else
        {
            alert('已从上一年复制案卷目录');
            var url = new URL(location.href);
            url.searchParams.set('year', data.get('year'));
            location.href = url;
        }
    });
}
