// The script of the send number records: the form's save checks the number first (checkSendNumber).

/** Saves the record when its number is free: a number that a sent document or another record uses is refused. */
function save()
{
    var form = document.getElementById('crud$form');
    if (!form.reportValidity())
        return;
    crud$.call('checkSendNumber', crud$.form('crud$form')).then(function (used)
    {
        if (used == null)
            return;
        used = JSON.parse(used);
        if (used == '#')
            alert('此发文字号已登记');
        else if (used)
            alert('此发文字号已被发文使用：' + used);
        else
            crud$.post('save', crud$.form('crud$form'), crud$.url + '?' + crud$.params().toString());
    });
}

/** Opens a record (the page's show takes its key as id). */
function show(key, forward)
{
    var q = crud$.params();
    q.set('id', key);
    if (forward)
        q.set('forward', forward);
    crud$.go('show', q.toString());
}
