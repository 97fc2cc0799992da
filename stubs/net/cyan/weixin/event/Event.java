// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.event;

/**
 * An event pushed by the WeChat server: who caused it and when.
 */
public abstract class Event
{
    private String fromUserName;

    private long createTime;

    /**
     * The openid of the user who caused the event.
     */
    public String getFromUserName()
    {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName)
    {
        this.fromUserName = fromUserName;
    }

    /**
     * When the event happened, in seconds since 1970.
     */
    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }
}
