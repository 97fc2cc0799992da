// The scripts of the sensitive word, command word and check record lists.

/** Enables (true) or disables (false) the checked words through the list's batchActive. */
function batchActive(valid)
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择要' + (valid ? '启用' : '禁用') + '的记录');
        return;
    }
    var data = crud$.params();
    data.set('valid', valid);
    keys.forEach(function (k)
    {
        data.append('keys', k);
    });
    crud$.post('batchActive', data);
}

/** Opens the results of a check record. */
function toDocumentCheckResultPage(checkRecordId)
{
    System.openPage('/ods/formalism/curd/DocumentCheckResultCrud?checkRecordId=' + checkRecordId);
}
