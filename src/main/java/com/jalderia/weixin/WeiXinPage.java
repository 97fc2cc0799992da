/*
 * Base for WeChat-facing pages. login turns an OAuth code into an openId, looks up the platform
 * user bound to it through WeiXinService's DAO, and signs that user into the web session.
 * Subclasses then call checkUserId, which reads the userOnlineInfo that login leaves behind, so
 * login has to run first in each handler.
 */
package com.jalderia.weixin;

import com.jalderia.platform.login.LoginPage;
import com.jalderia.platform.login.LoginService;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.SimpleDeptInfo;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.WeiXinApis;
import net.cyan.weixin.api.oauth.OAuthApi;
import net.cyan.weixin.api.oauth.OAuthToken;

/**
 * 微信页面基类
 */
@Service
public class WeiXinPage
{
    @Inject
    protected WeiXinService service;

    @Inject
    private LoginService loginService;

    @Inject
    protected UserOnlineInfo userOnlineInfo;

    protected String openId;

    /**
     * 使用授权码登陆
     *
     * @param code 授权码
     */
    protected void login(String code) throws Exception
    {
        // Requires the injected WxApi to be a DefaultWxApi, since the cast fails otherwise.
        WeiXinApis apis = ((DefaultWxApi) service.getApi()).getApis();
        OAuthApi api = apis.createApi(OAuthApi.class);
        OAuthToken token = api.accessToken(code);
        openId = token.getOpenid();
        Integer userId = null;

        UserWeiXinConfig userWeiXinConfig = service.getDao().getUserWeiXinConfigByOpenId(openId);
        if (userWeiXinConfig != null)
            userId = userWeiXinConfig.getUserId();

        // An unbound openId, or a binding whose user no longer loads, only clears this page's
        // userOnlineInfo; no logout is performed in those cases.
        if (userId != null)
        {
            //已绑定
            User user = loginService.getOrganDao().getUser(userId);
            if (user != null)
            {
                RequestContext context = RequestContext.getContext();

                //如果当前已经有登录用户了，但是用户ID跟绑定用户不一样，要退出当前用户
                if (this.userOnlineInfo != null && !this.userOnlineInfo.getUserId().equals(user.getUserId()))
                {
                    this.userOnlineInfo = null;
                    LoginPage.logout(context.getRequest(), context.getResponse(), true);
                }

                // After a mismatch above, the field is null, so this branch also signs in the
                // bound user. A session that already matches is kept and only gets its login
                // method filled in.
                if (this.userOnlineInfo == null)
                {
                    //还未自动登陆过
                    UserOnlineInfo userOnlineInfo = loginService.toUserOnlineInfo(user);
                    userOnlineInfo.setLoginMethod("wx");

                    // Falls back to the first listed department when the user has no current one,
                    // so the department list must not be empty here.
                    if (userOnlineInfo.getDeptId() == null)
                        userOnlineInfo.setDeptId(((SimpleDeptInfo) userOnlineInfo.getDepts().get(0)).getDeptId());

                    LoginPage.login(userOnlineInfo, context.getRequest(), context.getResponse(), loginService);
                    this.userOnlineInfo = userOnlineInfo;
                }
                else if (this.userOnlineInfo.getLoginMethod() == null)
                {
                    //更新登陆方式
                    this.userOnlineInfo.setLoginMethod("wx");
                }
            }
            else
                this.userOnlineInfo = null;
        }
        else
            this.userOnlineInfo = null;
    }

    /**
     * Returns null when access is allowed, meaning the resource has no owner or the signed-in user
     * owns it. Otherwise it returns the bind prompt page if nobody is signed in, or the
     * no-permission page for a different user.
     */
    protected String checkUserId(Integer userId)
    {
        if (userId != null)
        {
            if (userOnlineInfo == null)
            {
                return "/weixin/onbind.html";
            }
            else if (!userId.equals(userOnlineInfo.getUserId()))
            {
                return "/weixin/noauth.html";
            }
        }

        return null;
    }
}
