// The receive time limit of a receive flow page (TimeLimitReceiveFlowExtension2): its two actions open the time
// limit page of the flow instance, to set it or, once final, to see it.
flow$.actionNames.editTimeReceiveLimit = '办理时限';
flow$.actionNames.showTimeReceiveLimit = '查看时限';

function editTimeReceiveLimit()
{
    System.showModal('/od/receive/timelimit?instanceId=' + flow$.instanceId);
}

function showTimeReceiveLimit()
{
    System.showModal('/od/receive/timelimit?readOnly=true&instanceId=' + flow$.instanceId);
}
