// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.event.event;

import net.cyan.weixin.event.Event;

/**
 * A user followed the account; when by scanning a QR code, the key is the scene id prefixed with {@code qrscene_}.
 */
public class SubscribeEvent extends Event
{
    private String eventKey;

    public String getEventKey()
    {
        return eventKey;
    }

    public void setEventKey(String eventKey)
    {
        this.eventKey = eventKey;
    }
}
