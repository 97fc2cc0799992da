/*
 * Serves /weixin/{urlId}: signs the caller in from the WeChat code, then redirects to the stored
 * URL or to the page that checkUserId picks.
 */
package com.jalderia.weixin;

import com.jalderia.platform.url.URLBean;
import com.jalderia.platform.url.URLDao;

import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 跳转到一个网址页
 */
@Service
public class WeiXinUrlPage extends WeiXinPage
{
    @Inject
    private URLDao urlDao;

    /**
     * 跳转到一个网址页
     *
     * @param urlId 网址ID
     * @param code  微信登陆授权码
     * @return 跳转到原网址
     */
    @Service(url = "/weixin/{urlId}")
    @Redirect
    public String show(String urlId, String code) throws Exception
    {
        // Runs before the lookup so that checkUserId sees this request's login. An unknown urlId
        // still performs the login and then returns null.
        login(code);

        URLBean url = urlDao.getURL(urlId);
        if (url != null)
        {
            String s = checkUserId(url.getUserId());
            if (s != null)
                return s;

            return url.getUrl();
        }

        return null;
    }
}
