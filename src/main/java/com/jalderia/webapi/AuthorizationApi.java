/*
 * Token refresh endpoint that needs no prior login. @NoLogin and the TokenData return type both
 * make ApiPageInterceptor.before skip the user check, and @Api marks the page for that
 * interceptor.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.Service;

/**
 * 授权Api，免登陆的授权Api
 *
 */
@Service
@Api
@NoLogin
public class AuthorizationApi
{
    @Service(url = "/api/token/refreshToken", method = HttpMethod.all)
    public TokenData refreshToken(int expired) throws Exception
    {
        return WebApiUtils.refreshToken(RequestContext.getContext().getRequest(),
                expired, true);
    }
}
