// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.app;

import net.cyan.weixin.WeiXinException;

/**
 * Mini program user API of the WeChat server.
 */
public interface WxAppUserApi
{
    /**
     * Gets the phone number that the user allowed the mini program to read.
     *
     * @param code the code from the mini program's phone number button
     * @return the phone number
     * @throws WeiXinException when the server answers an error
     */
    AppPhone getUserPhoneNumber(String code) throws WeiXinException;
}
