/*
 * Base class for pages that finish a single sign-on. A subclass gets a verified user and optional
 * department, then calls login. login builds the online info with method "sso", logs it in through
 * LoginPage.login with the current request and response, and returns the URL to redirect to.
 * menuId and index shape that URL.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.menu.MenuItem;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 单点登录页面的基类：以单点登录验证过的用户登录本系统，并转到要访问的功能
 */
public abstract class SSOBasePage
{
    @Inject
    protected SSOService ssoService;

    @Inject
    protected LoginService loginService;

    @Inject
    protected UserOnlineInfo userOnlineInfo;

    /**
     * 登录后要打开的菜单id
     */
    protected String menuId;

    /**
     * 登录后进入的首页，为空时进入系统首页
     */
    protected String index;

    protected SSODao getDao()
    {
        return ssoService.getDao();
    }

    /**
     * 当前用户登录时使用的证书标识，不是证书登录时为空串
     *
     * @return 证书标识
     */
    protected String getCertId()
    {
        // Returns an empty string rather than null, so the value can be inserted into text
        // directly.
        if (userOnlineInfo == null || userOnlineInfo.getCertId() == null)
            return "";

        return userOnlineInfo.getCertId();
    }

    /**
     * 以用户和部门登录本系统
     *
     * @param user 单点登录验证过的用户
     * @param dept 登录部门，为空时使用用户的缺省部门
     * @param path 登录后进入的功能地址，为空时进入首页
     * @return 登录后转到的地址
     * @throws Exception 用户不能登录
     */
    protected String login(User user, Dept dept, String path) throws Exception
    {
        // No user means no login and a null URL.
        if (user == null)
            return null;

        UserOnlineInfo userOnlineInfo = loginService.toUserOnlineInfo(user);
        if (dept != null)
            userOnlineInfo.setDeptId(dept.getDeptId());
        userOnlineInfo.setLoginMethod("sso");

        RequestContext context = RequestContext.getContext();
        // Must run inside a request: the context is used without a null check.
        LoginPage.login(userOnlineInfo, context.getRequest(), context.getResponse(), loginService);
        // Replaces the injected info, so getCertId afterwards reflects the new login.
        this.userOnlineInfo = userOnlineInfo;

        String url = path;
        // For example, an empty path with an empty index gives "/"; a path "/a" with menuId "m1"
        // gives "/a" with the menu parameter added.
        if (StringUtils.isEmpty(url))
            url = StringUtils.isEmpty(index) ? "/" : index;

        if (!StringUtils.isEmpty(menuId))
            url = WebUtils.encodeParameter(url, MenuItem.MENUID_PARAMETER, menuId);

        return url;
    }
}
