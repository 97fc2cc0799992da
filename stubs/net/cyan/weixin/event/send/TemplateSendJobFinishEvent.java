// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.event.send;

import net.cyan.weixin.event.Event;

/**
 * The WeChat server finished sending a template message: its id and how it ended.
 */
public class TemplateSendJobFinishEvent extends Event
{
    private long msgID;

    private String status;

    public long getMsgID()
    {
        return msgID;
    }

    public void setMsgID(long msgID)
    {
        this.msgID = msgID;
    }

    /**
     * How the sending ended, e.g. {@code success}.
     */
    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
