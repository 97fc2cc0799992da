/*
 * Opens the link behind a sent WeiXin message. It loads the stored record by id and redirects to
 * the record's url only when the caller's openId matches the record's openId and checkUserId
 * raises no objection.
 */
package com.jalderia.weixin.message;

import com.jalderia.weixin.WeiXinPage;

import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 微信消息查看页面
 */
@Service
public class WeiXinMessagePage extends WeiXinPage
{
    @Inject
    private WinXinMessageDao dao;

    @Service(url = "/weixin/message/{messageId}")
    @Redirect
    public String showMessage(Long messageId, String code) throws Exception
    {
        // login is called first so that this.openId and the user checks below work on the current
        // caller.
        login(code);

        WeiXinMessage message = dao.getMessage(messageId);

        if (message != null)
        {
            String openId = message.getOpenId();

            if (!openId.equals(this.openId))
                return "/weixin/noauth.html";

            // A non-null result from checkUserId is itself a redirect target, and it is returned
            // in place of the message url.
            String s = checkUserId(message.getUserId());

            if (s != null)
                return s;

            String url = message.getUrl();

            if (!StringUtils.isEmpty(url))
                return url;
        }

        // Null is returned when the record is missing or has an empty url.
        return null;
    }
}
