// The manual pages: ManualCrud (publish, cancel publishing, bind a manual to a department in its choice window)
// and ManualDeptCrud (choose manuals for the department, inherit a binding in the sub menus).

function publishJs(infoId)
{
    crud$.post('doPublish', new URLSearchParams({infoId: infoId}));
}

function cancelPublishJs(infoId)
{
    crud$.post('cancelPublish', new URLSearchParams({infoId: infoId}));
}

/** Opens the published manuals under the root menu for the list's department (its deptId). */
function showAddManualModalJs(rootMenuId)
{
    crud$.call('toMap', crud$.params()).then(function (t)
    {
        if (t == null)
            return;
        var w = System.showModal('/manual/info/crud?showModal=true&rootMenuId=' + encodeURIComponent(rootMenuId)
            + '&deptId=' + encodeURIComponent(JSON.parse(t).deptId));
        var timer = setInterval(function ()
        {
            if (w.closed)
            {
                clearInterval(timer);
                location.reload();
            }
        }, 500);
    });
}

/** In the choice window: binds the manual to the window's department. */
function getManualInfoIdJs(infoId)
{
    var deptId = new URLSearchParams(location.search).get('deptId');
    crud$.post('bindManualDept', new URLSearchParams({deptId: deptId, infoId: infoId}));
}

function changeInheritable(bindId, inheritable)
{
    crud$.call('changeInheritable', new URLSearchParams({bindId: bindId, inheritable: inheritable}));
}
