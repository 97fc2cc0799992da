/*
 * Checks a user name and password, and for a user bound to a WeChat openid issues a login QR code
 * aimed at that openid. The QR code's type, wxuserlogin, is the bean name of
 * UserLoginQrCodeDisposer, which handles the code when it is scanned.
 */
package com.jalderia.weixin.login;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.commons.SuperPassword;
import com.jalderia.platform.login.LoginService;
import com.jalderia.platform.login.PasswordErrorException;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserType;
import com.jalderia.weixin.UserWeiXinConfig;
import com.jalderia.weixin.qrcode.WeiXinQrCodeService;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 微信登录服务类，客户端提交的用户名和密码登录的通用服务类
 *
 */
public class WeiXinLoginService extends WeiXinQrCodeService
{
    @Inject
    private LoginService loginService;

    @Transactional
    public String login(String loginName, String password) throws Exception
    {
        // A super password is replaced by null before passwordLogin is called; an empty ordinary
        // password is refused before any lookup.
        if (SuperPassword.check(password))
            password = null;
        else if (StringUtils.isEmpty(password))
            throw new PasswordErrorException("login.password_error");

        User user = loginService.passwordLogin(loginName, password, false, UserType.in);

        UserWeiXinConfig config = dao.getUserWeiXinConfig(user.getUserId());

        if (config != null && !StringUtils.isEmpty(config.getOpenId()))
        {
            QrCode qrCode = new QrCode();

            qrCode.setType("wxuserlogin");
            qrCode.setAppId("wx");
            qrCode.setForOpenId(config.getOpenId());
            qrCode.setUserId(user.getUserId());

            return qrCodeService.createQrCode(qrCode);
        }

        // Users without a bound openid get null rather than a QR code.
        return null;
    }
}
