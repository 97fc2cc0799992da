// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.user;

import net.cyan.weixin.WeiXinException;

/**
 * User API of the WeChat server.
 */
public interface UserApi
{
    /**
     * Gets a follower's basic information.
     *
     * @param openId the follower's openid
     * @return the information
     * @throws WeiXinException when the server answers an error
     */
    UserInfo getUserInfo(String openId) throws WeiXinException;
}
