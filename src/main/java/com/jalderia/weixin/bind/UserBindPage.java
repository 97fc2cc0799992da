/*
 * Page at /weixin/userbind for the signed-in user's own WeChat binding. It shows the config,
 * removes the binding, or issues a QR code of type wxuserbind, the name UserBindQrCodeDisposer is
 * registered under.
 */
package com.jalderia.weixin.bind;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.barcode.QrCode;
import com.jalderia.weixin.UserWeiXinConfig;

import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 用户绑定页
 *
 */
@Service
public class UserBindPage
{
    @Inject
    private BindService service;

    @UserId
    private Integer userId;

    private UserWeiXinConfig config;

    @Service
    public UserWeiXinConfig getConfig() throws Exception
    {
        // Loads once per page instance. The first call also refreshes the nickname and head image
        // from WeChat when an openId is bound.
        if (config == null)
            config = service.getAndUpdateUserConfig(userId);

        return config;
    }

    @Service(url = "/weixin/userbind")
    public String show()
    {
        return "userbind";
    }

    /**
     * 删除绑定关系
     */
    @Service
    public void unbind() throws Exception
    {
        service.unbindUser(userId);
    }

    /**
     * 生成绑定二维码
     */
    @Service
    @ObjectResult
    public String bind() throws Exception
    {
        QrCode qrCode = new QrCode();
        // The type equals the bean name of UserBindQrCodeDisposer.
        qrCode.setType("wxuserbind");
        qrCode.setAppId("wx");
        qrCode.setUserId(userId);
        qrCode.setCheckLogin(true);

        return service.getQrCodeService().createQrCode(qrCode);
    }
}
