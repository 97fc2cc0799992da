// The node switch page (SwitchJobCrud): start copying a switch's departments, finish it, see its progress.

function startSwitch(switchId)
{
    if (!confirm('确定开始切换？'))
        return;
    crud$.post('startSwitch', new URLSearchParams({switchId: switchId}));
}

function finishSwitch(switchId)
{
    if (!confirm('确定完成切换？'))
        return;
    crud$.post('finishSwitch', new URLSearchParams({switchId: switchId}));
}

function showRecordCounts(switchId)
{
    System.openPage('/distributed/switch/' + switchId + '/recordCount');
}
