// The parallel macro flow of a document flow page (MacroFlowExtension): its actions run through the page's
// extension service; "send" hands the document on to the departments chosen for the macro flow's next node.

/** The form must be valid before a macro action runs. */
function checkData(actionId)
{
    return flow$.check();
}

function macroExecute(actionId, prompt, actionName)
{
    if (prompt && !confirm(prompt))
        return;
    if (actionId != 'send')
    {
        flow$.post('extension', {path: actionId, args: JSON.stringify([])}, actionName);
        return;
    }
    flow$.get('macroNodes').then(function (nodes)
    {
        flow$.choose(actionName || '发送', (nodes || []).map(function (n)
        {
            return {
                title: n.nodeName, value: n.nodeId, items: n.depts.map(function (d)
                {
                    return {text: d.deptName, value: d.deptId};
                })
            };
        }), function (nodeId, deptIds)
        {
            var map = {};
            map[nodeId] = deptIds;
            flow$.post('extension', {path: 'send', args: JSON.stringify([map, actionId])}, actionName);
        });
    });
}
