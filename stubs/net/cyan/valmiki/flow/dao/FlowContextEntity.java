// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow.dao;

/**
 * Stored flow context of an instance, keyed by the instance id.
 */
public class FlowContextEntity
{
    private Long instanceId;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }
}
