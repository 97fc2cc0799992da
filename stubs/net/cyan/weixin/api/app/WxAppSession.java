// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.app;

/**
 * A mini program login session as the WeChat server answers it.
 */
public class WxAppSession
{
    private String openid;

    public String getOpenid()
    {
        return openid;
    }

    public void setOpenid(String openid)
    {
        this.openid = openid;
    }
}
