// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.app;

import net.cyan.weixin.WeiXinException;

/**
 * Mini program login API of the WeChat server.
 */
public interface AppAuthApi
{
    /**
     * Exchanges a login code from the mini program for its session.
     *
     * @param code the code that wx.login gave the mini program
     * @return the session, with the user's openid
     * @throws WeiXinException when the server answers an error
     */
    WxAppSession code2Session(String code) throws WeiXinException;
}
