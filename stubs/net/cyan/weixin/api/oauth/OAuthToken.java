// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.oauth;

/**
 * A web page authorization token as the WeChat server answers it.
 */
public class OAuthToken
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
