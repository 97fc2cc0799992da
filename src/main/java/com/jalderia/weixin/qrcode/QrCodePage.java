/*
 * Serves a scene's QR code as image bytes. It looks up the stored QrCode and, when that code
 * requires login and is bound to a user, returns null for any other user. Otherwise it encodes the
 * scene's platform url.
 */
package com.jalderia.weixin.qrcode;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.barcode.BarCodeUtils;
import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.barcode.QrCodeDao;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 二维码显示页面
 */
@Service
public class QrCodePage
{
    @Inject
    private WeiXinQrCodeService service;

    @UserId
    private Integer userId;

    @Service(url = "/weixin/qrcode/{sceneId}")
    public byte[] showQrCode(String sceneId) throws Exception
    {
        QrCodeDao dao = service.getQrCodeDao();

        QrCode qrCode = dao.getQrCode(sceneId);

        // Returns null when the scene id is unknown.
        if (qrCode == null)
            return null;

        // A null checkLogin, or a code with no userId, skips the owner check.
        if (qrCode.getCheckLogin() != null && qrCode.getCheckLogin())
        {
            if (qrCode.getUserId() != null && !qrCode.getUserId().equals(userId))
                return null;
        }

        String url = service.getQrCodeUrl(sceneId);

        return BarCodeUtils.qr(url, 220);
    }
}
