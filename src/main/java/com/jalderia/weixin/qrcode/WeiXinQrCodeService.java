/*
 * WeiXin-side wrapper around the platform QrCodeService. It exposes its dao, builds scene urls
 * through the WeiXin api, and records scans.
 */
package com.jalderia.weixin.qrcode;

import com.jalderia.platform.barcode.QrCodeDao;
import com.jalderia.platform.barcode.QrCodeService;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.weixin.WeiXinService;

import net.cyan.commons.util.Message;
import net.cyan.nest.annotation.Inject;

/**
 * 微信扫描二维码服务
 */
public class WeiXinQrCodeService extends WeiXinService
{
    @Inject
    protected QrCodeService qrCodeService;

    public QrCodeDao getQrCodeDao()
    {
        return qrCodeService.getDao();
    }

    public QrCodeService getQrCodeService()
    {
        return qrCodeService;
    }

    public String getQrCodeUrl(String sceneId) throws Exception
    {
        return api.getQrCodeUrl(sceneId);
    }

    /**
     * Marks the scene as scanned by openId and returns setScaned's result. A NoErrorException
     * becomes a Message carrying its original text instead of an error. Other exceptions
     * propagate.
     */
    public Object disposeQrCode(String sceneId, String openId) throws Exception
    {
        try
        {
            return qrCodeService.setScaned(sceneId, openId);
        } catch (NoErrorException e)
        {
            return new Message(e.getOriginalMessage());
        }
    }
}
