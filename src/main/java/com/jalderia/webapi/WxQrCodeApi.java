/*
 * Marks a web-page QR scene as scanned by passing the scene and the openId from the session code
 * to QrCodeService, which WxAppAuthApi.loginBySceneId later reads to log in by that scene.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.barcode.QrCodeService;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 由手机上的微信扫描网页上的二维码进行登录
 *
 */
@Service
@Api
@NoLogin
public class WxQrCodeApi extends WxAppBaseApi
{
    @Inject
    private QrCodeService service;

    private String type;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Service(url = {"/api/wxapp/qrcode/scan", "/api/wxapp/qrcode/{sceneId}", "/api/wxapp/qrcode/{type}/{sceneId}"}, method = HttpMethod.all)

    @ObjectResult
    public Object setScaned(String sceneId, String code) throws Exception
    {
        // Both the scene and the session code are required; if either is empty, nothing is marked
        // and null is returned.
        if (StringUtils.isEmpty(sceneId) || StringUtils.isEmpty(code))
            return null;

        return service.setScaned(sceneId, getOpenId(code));
    }
}
