// The script of the approval worksheet's buttons for the documents every leader has signed: end the flow,
// send it on (转办) or take it to a meeting (上会).

/** Ends the flow of the document. */
function directEnd(stepId, instanceId, title)
{
    if (!confirm('确定办结《' + title + '》？'))
        return;
    crud$.post('stopEoa', new URLSearchParams({stepId: stepId}));
}

/** Sends the document on: the sending business to choose. */
function endTurnSend(stepId, instanceId, title)
{
    System.openPage('/ods/e_oa/toSendType?' + new URLSearchParams({instanceId: instanceId, stepId: stepId}));
}

/** Takes the document to a meeting: it becomes an issue of the meeting. */
function endMeet(stepId, instanceId, title)
{
    if (!confirm('确定将《' + title + '》上会？'))
        return;
    crud$.post('/ods/e_oa/toSaveIssueFile/' + instanceId, new URLSearchParams({stepId: stepId}));
}
