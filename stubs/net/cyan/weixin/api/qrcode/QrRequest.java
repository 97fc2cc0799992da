// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.qrcode;

/**
 * A request for a temporary QR code that carries a scene id.
 */
public class QrRequest
{
    private String sceneId;

    private int expireSeconds;

    /**
     * @param sceneId       the scene the code carries, given back in the scan event's key
     * @param expireSeconds how long the code stays valid, in seconds
     */
    public QrRequest(String sceneId, int expireSeconds)
    {
        this.sceneId = sceneId;
        this.expireSeconds = expireSeconds;
    }

    public String getSceneId()
    {
        return sceneId;
    }

    public int getExpireSeconds()
    {
        return expireSeconds;
    }
}
