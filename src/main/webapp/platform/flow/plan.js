// The preset flow (FlowPlanExtension) of a flow page: planSend and planBack are executed by the page, which answers
// the receivers of the preset order; the step is then sent to them under that action (so the order records it).
flow$.actionNames.planSend = '按预设送审';
flow$.actionNames.planBack = '按预设退回';
flow$.actionNames.planFlow = '流程安排';

/** Opens the preset order of the flow (its nodes, receivers and order) for this step. */
function planFlow()
{
    System.showModal('/flow/order?' + new URLSearchParams({instanceId: flow$.instanceId, stepId: flow$.stepId,
        flowId: flow$.flowId, pageClass: flow$.pageClass}).toString());
}

function planSend()
{
    flow$.plan('planSend');
}

function planBack()
{
    flow$.plan('planBack');
}

flow$.plan = function (actionId)
{
    crud$.call('execute', flow$.params({actionId: actionId})).then(function (t)
    {
        var list = t ? JSON.parse(t) : null, receivers = list && (list.list || list);
        if (!receivers || !receivers.length)
        {
            location.reload();
            return;
        }
        var node = receivers[0].nodeId;
        if (node == '#end')
        {
            location.reload();
            return;
        }
        flow$.post('sendSelects', {receivers: JSON.stringify(receivers), actionId: actionId}, '已发送');
    });
};
