/*
 * Offers a singleton service that issues and checks check numbers for a plain numeric user id,
 * delegating token work to the injected SSOService. getCheckNumber creates the token, and check
 * accepts it only when its user id text equals the given id.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.atuh.SSOUserAuth;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.UserInfo;

import net.cyan.nest.annotation.Inject;
import net.cyan.nest.annotation.Injectable;

/**
 * 单点登录验证服务
 *
 */
@Injectable(singleton = true)
public class UserCheckService
{
    @Inject
    private SSOService ssoService;

    /**
     * 根据用户id获得鉴权码
     *
     * @param userId 用户id
     * @return 返回生成的鉴权码
     */
    public String getCheckNumber(Integer userId)
    {
        try
        {
            // The token is built without a department. Any error is logged and gives null instead
            // of a token.
            return ssoService.createToken(new UserInfo(userId, null));
        }
        catch (Throwable ex)
        {
            Tools.log(ex);
            return null;
        }
    }

    /**
     * 根据用户id验证鉴权码是否正确 <br/>
     *
     * @param userId      用户id
     * @param checkNumber 鉴权码
     * @return 成功返回true,否则返回false
     * @throws Exception 系统错误
     */
    public boolean check(Integer userId, String checkNumber) throws Exception
    {
        try
        {
            SSOUserAuth userAuth = ssoService.parseToken(checkNumber);
            if (userAuth == null)
                return false;

            // Compares as text, so user id 42 matches a token holding "42". A null userId throws
            // inside the try and ends as false.
            if (!userAuth.getUserId().equals(userId.toString()))
                return false;

            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }
}
