// The distributed nodes page (NodeCrud): create a node's schemas and synchronizers, copy its basic data.

function initNode(nodeId)
{
    if (!confirm('确定初始化该节点？'))
        return;
    crud$.call('initNode', new URLSearchParams({nodeId: nodeId})).then(function (t)
    {
        if (t != null)
            alert('节点已初始化');
    });
}

function initData(nodeId)
{
    if (!confirm('确定初始化该节点的基础数据？'))
        return;
    crud$.call('initData', new URLSearchParams({nodeId: nodeId})).then(function (t)
    {
        if (t != null)
            alert('基础数据已初始化');
    });
}
