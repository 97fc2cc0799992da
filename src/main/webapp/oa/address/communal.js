// The address groups page (CommunalGroupCrud): move a group's members to another group, take them out of it.

/** Shows the other groups of the list next to the button; choosing one moves the members there. */
function move(groupId, event)
{
    var button = event.target;
    var select = document.createElement('select');
    select.add(new Option('移到分组…', ''));
    document.querySelectorAll('tr[data-key]').forEach(function (row)
    {
        var key = row.getAttribute('data-key');
        if (key != String(groupId))
            select.add(new Option(row.cells[1].textContent, key));
    });
    select.onchange = function ()
    {
        if (select.value)
            crud$.call('moveTo', new URLSearchParams({groupId: groupId, newGroupId: select.value})).then(function (t)
            {
                if (t == 'true')
                    location.reload();
                else if (t != null)
                    alert('移动失败');
            });
    };
    button.parentNode.appendChild(select);
    button.disabled = true;
}

/** Takes every member out of the group. */
function moveOut(groupId)
{
    if (!confirm('确定移除该组的所有成员？'))
        return;
    crud$.call('moveOut', new URLSearchParams({groupId: groupId})).then(function (t)
    {
        if (t == 'true')
            location.reload();
        else if (t != null)
            alert('移除失败');
    });
}
