// The script of the hot word list.

/** Makes the checked hot words valid (true) or invalid (false) through the list's batchValid. */
function batchValid(valid)
{
    var keys = crud$.keys();
    if (!keys.length)
    {
        alert('请选择要' + (valid ? '生效' : '失效') + '的热词');
        return;
    }
    var data = crud$.params();
    data.set('valid', valid);
    keys.forEach(function (k)
    {
        data.append('keys', k);
    });
    crud$.post('batchValid', data);
}
