// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * A receiver (user, or "@" plus a department id) that a flow is sent to, with the step created for
 * it and free properties.
 */
public class NodeReceiver
{
    private String receiver;

    private String receiverName;

    private String stepId;

    private String groupId;

    private Map<String, Object> properties = new HashMap<String, Object>();

    public NodeReceiver()
    {
    }

    public NodeReceiver(String receiver, String receiverName)
    {
        this.receiver = receiver;
        this.receiverName = receiverName;
    }

    public String getReceiver()
    {
        return receiver;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public void setReceiverName(String receiverName)
    {
        this.receiverName = receiverName;
    }

    public String getStepId()
    {
        return stepId;
    }

    public void setStepId(String stepId)
    {
        this.stepId = stepId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public void setProperties(Map<String, Object> properties)
    {
        this.properties = properties;
    }

    public Object getProperty(String name)
    {
        return properties == null ? null : properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        if (properties == null)
            properties = new HashMap<String, Object>();

        properties.put(name, value);
    }
}
