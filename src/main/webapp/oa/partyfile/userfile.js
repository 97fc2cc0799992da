// The shared files page (PartyFileShareQuery): view a file, download the checked files as one zip.

/** Shows a file the browser can show in a window of its own, else downloads it. */
function display(fileId, editFile, fileType)
{
    System.openPage((editFile ? '/oa/partyfile/file/doc/' : '/oa/partyfile/') + fileId + '/down');
}

function batchDownFile()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择要下载的文件');
        return;
    }
    // a form posted in the page so that the zip is saved as a download
    var form = document.createElement('form');
    form.method = 'post';
    form.action = crud$.url + '/batchDownFile';
    keys.forEach(function (k)
    {
        var input = form.appendChild(document.createElement('input'));
        input.type = 'hidden';
        input.name = 'keys';
        input.value = k;
    });
    document.body.appendChild(form).submit();
    form.remove();
}
