// The script of the secret deletion page.

/** Deletes the checked flows, sent and received documents with everything they left (deleteSecret). */
function deleteSecret()
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择要删除的文件');
        return;
    }
    if (!confirm('涉密删除后不可恢复，确定删除选中的文件？'))
        return;
    var data = crud$.params();
    keys.forEach(function (k)
    {
        data.append('keys', k);
    });
    crud$.post('deleteSecret', data);
}
