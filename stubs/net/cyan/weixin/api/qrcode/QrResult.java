// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.qrcode;

/**
 * A created QR code as the WeChat server answers it, with the url the code encodes.
 */
public class QrResult
{
    private String url;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
