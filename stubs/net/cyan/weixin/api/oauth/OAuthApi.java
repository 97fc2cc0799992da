// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.oauth;

import net.cyan.weixin.WeiXinException;

/**
 * Web page authorization (OAuth) API of the WeChat server.
 */
public interface OAuthApi
{
    /**
     * Exchanges an authorization code for an access token.
     *
     * @param code the code the authorization redirect brought
     * @return the token, with the user's openid
     * @throws WeiXinException when the server answers an error
     */
    OAuthToken accessToken(String code) throws WeiXinException;
}
