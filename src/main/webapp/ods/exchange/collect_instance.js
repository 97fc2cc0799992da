// The script of the collect (征求意见) instances.

/** Opens the tracking of an instance's collects: which departments answered. */
function showCollects(instanceId)
{
    System.openPage('/ods/collecttrack?instanceId=' + instanceId);
}
