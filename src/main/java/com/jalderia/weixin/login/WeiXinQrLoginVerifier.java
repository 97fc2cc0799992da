/*
 * Resolves the user for a WeChat scan login, registered as bean weixin, by looking up the binding
 * for the scanning openid.
 */
package com.jalderia.weixin.login;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.login.QrLoginVerifier;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.UserWeiXinConfig;
import com.jalderia.weixin.WeiXinDao;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

/**
 * 微信的扫一扫登录器
 *
 */
@Bean(name = "weixin")
public class WeiXinQrLoginVerifier extends QrLoginVerifier
{
    @Inject
    private static Provider<WeiXinDao> weiXinDaoProvider;

    protected User getUser(String openId) throws Exception
    {
        WeiXinDao dao = weiXinDaoProvider.get();
        UserWeiXinConfig config = dao.getUserWeiXinConfigByOpenId(openId);
        // An openid with no binding raises NoErrorException with the key weixin.nobind instead of
        // returning null.
        if (config == null)
            throw new NoErrorException("weixin.nobind");

        return config.getUser();
    }
}
