/*
 * Exposes captcha generation and a standalone answer check over HTTP without login, delegating
 * both to CaptchaUtils.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;

/**
 * 生成验证码
 *
 */
@Service
@NoLogin
@Api
public class CaptchaApi
{
    @Service(url = "/api/captcha", method = HttpMethod.all)
    @NoLogin
    public CaptchaData generate() throws Exception
    {
        return CaptchaUtils.generateData();
    }

    @Service(url = "/api/captcha_check", method = HttpMethod.all)
    @NoLogin
    @ObjectResult
    public void check(String id, String captcha) throws Exception
    {
        // Passes clear=false so a correct answer keeps the captcha cached for a later login with
        // the same id; a wrong answer still removes it.
        CaptchaUtils.checkAndThrowable(id, captcha, false);
    }
}
