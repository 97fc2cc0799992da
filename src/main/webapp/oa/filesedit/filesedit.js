// The files for download page (FilesEditCrud): add files of the list's type, delete one.

function addFiles(type)
{
    location.href = crud$.address(crud$.path('/oa/editfiles/upload?type=' + encodeURIComponent(type)));
}

function deleteAtt(filesId)
{
    if (confirm('确定删除该文件？'))
        crud$.post('deleteAttachment', new URLSearchParams({filesId: filesId}));
}
