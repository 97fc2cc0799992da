/*
 * Creates QR code records and tracks whether they have been scanned, leaving storage to
 * QrCodeService. A client creates a code, optionally typed through the path, then polls isScanned
 * with the returned scene id while a logged-in user posts to the scan route to mark it. The class
 * needs no login, so auth is null for anonymous callers and each method decides what that means.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.atuh.Authorization;
import com.jalderia.platform.atuh.UserAuth;
import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.barcode.QrCodeService;

import java.util.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 二维码的生成和扫码事件，都绑定WebApi
 *
 */
@Service
@Api
@NoLogin
public class QrCodeApi
{
    /**
     * Filled from the request's authorization when present, and null for anonymous calls.
     */
    @Authorization
    private UserAuth auth;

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

    @Service(url = {"/api/qrcode/create", "/api/qrcode/{type}/create"}, method = HttpMethod.all)
    @ObjectResult
    public String createCode(String appId) throws Exception
    {
        QrCode qrCode = new QrCode();
        qrCode.setScanned(false);
        qrCode.setCreateTime(new Date());
        qrCode.setType(type);
        qrCode.setAppId(appId);

        // Anonymous callers may create codes; a user id is recorded only when one is known.
        if (auth != null)
            qrCode.setUserId(auth.getUserId());

        return service.createQrCode(qrCode);
    }

    /**
     * 是否已扫码
     *
     * @param sceneId 二维码识别编号
     */
    @Service(url = {"/api/qrcode/scanned", "/api/qrcode/{sceneId}/scanned"}, method = HttpMethod.all)
    public boolean isScanned(String sceneId) throws Exception
    {
        return service.isScanned(sceneId);
    }

    /**
     * 当前登录用户扫码，将二维码标记为已扫码
     *
     * @param sceneId 二维码识别编号
     */
    @Service(url = {"/api/qrcode/scan", "/api/qrcode/{sceneId}",
            "/api/qrcode/{type}/{sceneId}"}, method = HttpMethod.post)
    @ObjectResult
    public Object scanByUserId(String sceneId) throws Exception
    {
        // Anonymous scans are ignored and return null, so through this route only a logged-in user
        // can mark a code as scanned.
        if (auth == null)
            return null;

        return service.setScaned(sceneId, auth.getUserId().toString());
    }
}
