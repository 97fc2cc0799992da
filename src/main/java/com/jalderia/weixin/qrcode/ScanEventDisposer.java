/*
 * Handles QR scan events. The event key is passed directly as the scene id, with the sender's
 * openId, to WeiXinQrCodeService.disposeQrCode, and its result is returned.
 */
package com.jalderia.weixin.qrcode;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.MsgDisposer;
import net.cyan.weixin.event.event.ScanEvent;

/**
 * 扫码事件处理类
 */
@Bean(scope = "singleton")
public class ScanEventDisposer implements MsgDisposer
{
    @Inject
    private static Provider<WeiXinQrCodeService> serviceProvider;


    public Object dispose(ScanEvent msg) throws Exception
    {
        // The key needs no prefix stripping here, unlike in SubscribeEventDisposer.
        String sceneId = msg.getEventKey();

        String openId = msg.getFromUserName();

        WeiXinQrCodeService service = serviceProvider.get();

        return service.disposeQrCode(sceneId, openId);
    }
}
