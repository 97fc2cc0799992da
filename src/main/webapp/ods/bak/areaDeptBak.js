// The script of the area backups and their files.

/** The backup's file type chooses its kind: a send number type for sent documents, a receive type for received ones. */
function typeChange()
{
    var type = document.querySelector('[name="entity.type"]');
    if (!type)
        return;
    var receive = type.value == 'RECEIVE' || type.value == '1' || type.value == '收文';
    [['entity.sendNumberId', !receive], ['entity.receiveTypeId', receive]].forEach(function (f)
    {
        var field = document.querySelector('[name="' + f[0] + '"]');
        if (!field)
            return;
        var row = field.closest('tr') || field.parentNode;
        row.style.display = f[1] ? '' : 'none';
        if (!f[1])
            field.value = '';
    });
}

if (document.readyState == 'loading')
    document.addEventListener('DOMContentLoaded', typeChange);
else
    typeChange();
