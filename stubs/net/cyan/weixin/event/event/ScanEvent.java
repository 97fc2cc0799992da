// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.event.event;

import net.cyan.weixin.event.Event;

/**
 * A follower scanned a QR code that carries a scene; the key is the scene id.
 */
public class ScanEvent extends Event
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
