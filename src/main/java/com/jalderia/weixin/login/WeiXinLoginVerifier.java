/*
 * Login verifier for QR scan login, driven by the wxLoginId request parameter. getUser turns a
 * scanned, unexpired QR code into its user, and verify refuses a password login for users bound to
 * WeChat. The dao and the global config are read through static injected providers on each call.
 */
package com.jalderia.weixin.login;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.commons.GlobalConfig;
import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.login.LoginVerifier;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.UserWeiXinConfig;
import com.jalderia.weixin.WeiXinDao;

import javax.servlet.http.HttpServletRequest;

import net.cyan.captcha.ArachneCaptchaSupport;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 微信扫一扫登录验证器
 *
 */
public class WeiXinLoginVerifier implements LoginVerifier
{
    @Inject
    private static Provider<WeiXinDao> daoProvider;

    @Inject
    private static Provider<GlobalConfig> configProvider;

    public User getUser(HttpServletRequest request) throws Exception
    {
        String loginId = request.getParameter("wxLoginId");
        // Without wxLoginId this verifier does not choose the user; it only enforces the captcha
        // when the global config asks for it, then returns null.
        if (StringUtils.isEmpty(loginId))
        {
            GlobalConfig config = configProvider.get();
            if (config.isLoginCaptcha()) {
            	ArachneCaptchaSupport.check();
            }
            return null;
        }

        WeiXinDao dao = daoProvider.get();
        QrCode qrCode = dao.load(QrCode.class, loginId);
        if (qrCode == null)
        {
            throw new SystemException("error loginId:" + loginId);
        }

        if (qrCode.getUserId() == null)
        {
            throw new SystemException("error loginId:" + loginId);
        }

        // Checks run in order: a missing code or one with no user fails first, then an unscanned
        // code, then the age check.
        if (qrCode.getScanned() == null || !qrCode.getScanned())
        {
            throw new SystemException("not scaned");
        }
        else
        {
            long loginTime = qrCode.getCreateTime().getTime();
            long time = System.currentTimeMillis();

            // Codes expire 5 minutes after creation: 1 * 1000 * 60 * 5 = 300000 ms, computed as a
            // long.
            if(time > loginTime + 1l * 1000 * 60 * 5)
                throw new SystemException("loginId is timeout");

            return qrCode.getUser();
        }
    }

    public String verify(User user, HttpServletRequest request) throws Exception
    {
        WeiXinDao dao = daoProvider.get();
        String loginId = request.getParameter("wxLoginId");
        // A login without wxLoginId, for a user with a bound openid, returns the message key
        // weixin.require_weixin_login; otherwise the result is null.
        if (StringUtils.isEmpty(loginId))
        {
            UserWeiXinConfig config = dao.getUserWeiXinConfig(user.getUserId());
            if (config != null && !StringUtils.isEmpty(config.getOpenId()))
            {
                return "weixin.require_weixin_login";
            }
        }

        return null;
    }
}
