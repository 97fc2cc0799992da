/*
 * Adapts WxAppAuthApi to internal users: phone lookup goes to OrganDao, tokens come from
 * InUserAuthApi.login, and login() is exposed as a POST endpoint at /api/wxapp/inuser_login.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 使用微信小程序的内部人登录的接口
 *
 */
@Service
@Api
@NoLogin
public class WxAppInUserAuthApi extends WxAppAuthApi
{
    @Inject
    protected OrganDao organDao;

    @Override
    protected TokenData login(User user) throws Exception
    {
        return InUserAuthApi.login(user);
    }

    @Override
    protected User getUserByPhone(String phone) throws Exception
    {
        return organDao.getUserByPhone(phone);
    }

    /**
     * Overridden only to attach the route; the work is done in WxAppAuthApi.login().
     */
    @Override
    @Service(url = "/api/wxapp/inuser_login", method = HttpMethod.post)
    public TokenData login() throws Exception
    {
        return super.login();
    }
}
