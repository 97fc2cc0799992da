/*
 * Handles a scanned bind QR code. It binds the code's user to the scanner's openId and returns a
 * message with the user's name, or returns null when the code carries no user.
 */
package com.jalderia.weixin.bind;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.barcode.QrCodeDisposer;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.UserWeiXinConfig;

import net.cyan.commons.util.Message;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

/**
 * 绑定用户二维码处理器
 *
 */
@Bean(name = "wxuserbind", scope = "singleton")
public class UserBindQrCodeDisposer implements QrCodeDisposer
{
    /**
     * Static and reached through a Provider, so this singleton looks up BindService each time a
     * code is disposed instead of holding one.
     */
    @Inject
    private static Provider<BindService> serviceProvider;

    @Override
    public Object dispose(QrCode qrCode) throws Exception
    {
        BindService service = serviceProvider.get();
        Integer userId = qrCode.getUserId();
        String openId = qrCode.getOpenId();
        if (userId != null)
        {
            UserWeiXinConfig config=service.getDao().getUserWeiXinConfigByOpenId(openId);
            // An openId already bound to a different user stops here with a message naming that
            // user. A scan by the same user goes on and writes the binding again.
            if(config!=null&&!userId.equals(config.getUserId()))
            {
                return new Message("weixin.userbinded", config.getUser().getUserName());
            }

            service.bindUser(userId, openId);
            User user = service.getDao().getUser(userId);
            return new Message("weixin.userbind", user.getUserName());
        }

        return null;
    }
}
