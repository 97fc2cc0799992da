// The macro flow instances (/ods/macro/instance, MacroFlowInstanceQuery): the start button and the title links.

/** Starts the macro business of the tag for the department and opens the first step of its document flow. */
function startFlow(businessTag, deptId)
{
    crud$.call('/ods/macro/start/start', new URLSearchParams({businessTag: businessTag, deptId: deptId}))
        .then(function (url)
        {
            if (url != null)
                location.href = crud$.path(JSON.parse(url));
        });
}

/** Opens the document flow of an instance, read only. */
function openFlow(instanceId)
{
    crud$.call('getFlowUrl', new URLSearchParams({instanceId: instanceId})).then(function (url)
    {
        url = url ? JSON.parse(url) : null;
        if (url)
            System.openPage(url);
    });
}
