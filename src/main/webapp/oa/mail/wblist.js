// The mail black and white list (MailWBListCrud): the switch that lets only white-listed senders through.
(function ()
{
    var label = document.createElement('label');
    label.innerHTML = '<input type="checkbox"> 只接收白名单中的邮件';
    var box = label.firstChild;
    document.querySelector('.crud-buttons').appendChild(label);
    crud$.call('toMap', crud$.params()).then(function (t)
    {
        box.checked = t != null && JSON.parse(t).whitelist === true;
    });
    box.onchange = function ()
    {
        var d = crud$.params();
        d.set('checked', box.checked);
        crud$.call('updateWhitelist', d);
    };
})();
