/*
 * Logs internal users in by login name and password, with an optional captcha step first. The
 * framework fills and validates the fields from the request and calls login, which the base class
 * runs through getUser and then the shared static login. That static login checks account state
 * and departments, records the login and issues the token. getUser only checks the captcha and the
 * password, and an unknown login name yields null, which the shared login rejects.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.commons.GlobalConfig;
import com.jalderia.platform.commons.PasswordUtils;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserType;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.ValidateType;
import net.cyan.arachne.annotation.Service;
import net.cyan.captcha.ArachneCaptchaSupport;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.commons.validate.annotation.Show;
import net.cyan.nest.annotation.Inject;

/**
 * 用户名-密码 认证的基础实现
 *
 */
@Service
@Api
@NoLogin
public class BaseInUserAuthApi extends InUserAuthApi
{
    /**
     * Decides whether the captcha step in getUser runs at all.
     */
    @Inject
    private GlobalConfig config;

    @Require
    @Show("用户名")
    private String loginName;

    @Require
    @Show("密码")
    private String password;

    /**
     * When set, the answer in captcha is checked against the id-keyed cache in CaptchaUtils; when
     * empty, the framework's own captcha check is used instead.
     */
    private String captchaId;

    private String captcha;

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getCaptchaId()
    {
        return captchaId;
    }

    public void setCaptchaId(String captchaId)
    {
        this.captchaId = captchaId;
    }

    public String getCaptcha()
    {
        return captcha;
    }

    public void setCaptcha(String captcha)
    {
        this.captcha = captcha;
    }

    /**
     * 权限校验，根据 loginName 和 password 获取User
     *
     * @return 返回根据密码正确的 User，如果密码不正确，则报错
     * @throws Exception 异常
     */
    @Override
    protected User getUser() throws Exception
    {
        // Both captcha paths report failures with the same codes, 3012 for timeout and 3013 for a
        // wrong answer.
        if (config.isLoginCaptcha())
        {
            if (StringUtils.isEmpty(captchaId))
            {
                try
                {
                    ArachneCaptchaSupport.check();
                } catch (ArachneCaptchaSupport.CaptchaTimeOutException ex)
                {
                    throw new ApiException(3012, "cyan.captcha.timeout");
                } catch (ArachneCaptchaSupport.CaptchaErrorException ex)
                {
                    throw new ApiException(3013, "cyan.captcha.error");
                }
            }
            else
            {
                // Uses the clearing variant, so a captcha id passes only once, and a wrong answer
                // also removes it; a retry needs a new captcha.
                CaptchaUtils.checkAndThrowable(captchaId, captcha);
            }
        }

        User user = dao.getUserByLoginName(loginName, UserType.in);

        // A null user skips the password check and is returned as is, and the shared login then
        // throws 3001, so an unknown name and a wrong password give different codes.
        if (user != null && !PasswordUtils.checkPassword(password, user.getPassword(), user.getUserId()))
            throw new ApiException(3011, "login.password_error");

        return user;
    }

    /**
     * 用户名密码登录，获取token
     *
     * @return 返回token
     * @throws Exception 异常
     */
    @Override
    @Service(url = "/api/inuser_login", method = HttpMethod.post, validateType = ValidateType.all)
    public TokenData login() throws Exception
    {
        // Overridden only to bind the route and full request validation; the flow is the inherited
        // one.
        return super.login();
    }
}
