// The preset order of a flow (/flow/order, FlowOrderCrud): its form's node choice fills the order's defaults, and
// its receiver field opens the receivers the flow offers for the node.
function crud$orderForm()
{
    return document.getElementById('crud$form');
}

function nodeChange()
{
    var form = crud$orderForm(), q = crud$.params();
    q.set('nodeId', form['entity.nodeId'].value);
    crud$.call('initOrder', q).then(function (t)
    {
        var order = t ? JSON.parse(t) : null;
        if (!order)
            return;
        if (form['entity.orderIndex'] && !form['entity.orderIndex'].value)
            form['entity.orderIndex'].value = order.orderIndex == null ? '' : order.orderIndex;
        if (form['entity.parallel'] && order.parallel)
            form['entity.parallel'].value = order.parallel;
        crud$setReceivers(order.receiver || []);
    });
}

/** Keeps the chosen receivers in the form: their names shown, the list itself posted as JSON. */
function crud$setReceivers(receivers)
{
    var form = crud$orderForm(), input = form['entity.receiver'];
    if (!input)
    {
        input = document.createElement('input');
        input.type = 'hidden';
        input.name = 'entity.receiver';
        form.appendChild(input);
    }
    input.value = JSON.stringify(receivers);
    form['entity.receiverName'].value = receivers.map(function (r)
    {
        return r.receiverName;
    }).join(',');
}

function selectOrderReceiver()
{
    var q = crud$.params();
    q.set('nodeId', crud$orderForm()['entity.nodeId'].value);
    System.showModal('/flow/order/receiver?' + q.toString());
}
