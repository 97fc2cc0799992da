/*
 * Exposes QR code endpoints that need no login: create a code, poll whether it was scanned, record
 * a scan by the current user, and render the code as a PNG. Creation and scanning go through
 * QrCodeService. The URL that showQr encodes defaults to the /qrcode/... paths mapped here.
 */
package com.jalderia.platform.barcode;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.annotation.UserId;

import java.util.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.nest.annotation.Inject;

@Service
@NoLogin
public class QrCodePage
{
    /**
     * Null when no user is signed in, in which case scanByUserId does nothing.
     */
    @UserId
    private Integer userId;

    @Inject
    private QrCodeService service;

    /**
     * Copied onto created codes; it is also the {type} segment of the create and scan URLs.
     */
    private String type;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * 二维码创建
     *
     * @param appId 应用id
     * @return 二维码id
     */
    @Service(url = {"/qrcode/create", "/qrcode/{type}/create"}, method = HttpMethod.post)
    @ObjectResult
    public String createCode(String appId) throws Exception
    {
        // Creation time and scanned flag are set again by QrCodeService.createQrCode, which also
        // fills in the client address.
        QrCode code = new QrCode();
        code.setScanned(false);
        code.setCreateTime(new Date());
        code.setType(type);
        code.setAppId(appId);
        code.setUserId(userId);

        return service.createQrCode(code);
    }

    /**
     * 二维码是否扫描过
     *
     * @param sceneId 二维码id
     * @return 是否扫描过
     * @throws Exception 判断异常
     */
    @Service(url = {"/qrcode/scanned", "/qrcode/{sceneId}/scanned"}, method = HttpMethod.get)
    public boolean isScanned(String sceneId) throws Exception
    {
        return service.isScanned(sceneId);
    }

    /**
     * 扫描二维码
     *
     * @param sceneId 二维码id
     * @throws Exception 处理异常
     */
    @Service(url = {"/qrcode/scan", "/qrcode/{sceneId}", "/qrcode/{type}/{sceneId}"}, method = HttpMethod.post)
    @ObjectResult
    public Object scanByUserId(String sceneId) throws Exception
    {
        // The user id, as a string, is stored as the scanner's openId, so a code bound to another
        // openId rejects this user.
        if (userId == null)
            return null;
        else
            return service.setScaned(sceneId, userId.toString());
    }

    /**
     * 展示
     *
     * @param sceneId 二维码id
     * @param width   二维码宽
     * @return 二维码图片
     */
    @Service(url = {"/qrcode/show", "/qrcode/{sceneId}/show"}, method = HttpMethod.get)
    public InputFile showQr(String sceneId, int width) throws Exception
    {
        String url = service.getQrUrl(sceneId);
        // A width of zero or less falls back to 200.
        if (width <= 0)
            width = 200;

        byte[] bytes = BarCodeUtils.qr(url, width);
        return new DownloadFile(bytes, "qr.png", "image/png", false);
    }
}
