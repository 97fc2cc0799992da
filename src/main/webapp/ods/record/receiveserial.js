// The script of the receive serial records: the form's save checks the serial first (checkSerial).

/** Saves the record when its serial is free: a serial that a received document or another record uses is refused. */
function save()
{
    var form = document.getElementById('crud$form');
    if (!form.reportValidity())
        return;
    crud$.call('checkSerial', crud$.form('crud$form')).then(function (used)
    {
        if (used == null)
            return;
        used = JSON.parse(used);
        if (used == '#')
            alert('此收文序号已登记');
        else if (used)
            alert('此收文序号已被收文使用：' + used);
        else
            crud$.post('save', crud$.form('crud$form'), crud$.url + '?' + crud$.params().toString());
    });
}
