/*
 * Handles subscribe events. Only subscriptions whose event key carries the "qrscene_" prefix are
 * passed to WeiXinQrCodeService.disposeQrCode, with the prefix removed. Other subscriptions return
 * null.
 */
package com.jalderia.weixin.qrcode;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.MsgDisposer;
import net.cyan.weixin.WeiXinApis;
import net.cyan.weixin.event.event.SubscribeEvent;

/**
 * 关注公众号事件
 */
@Bean(scope = "singleton")
public class SubscribeEventDisposer implements MsgDisposer
{
    @Inject
    private static Provider<WeiXinQrCodeService> serviceProvider;

    @Inject
    private static Provider<WeiXinApis> apisProvider;

    public Object dispose(SubscribeEvent msg) throws Exception
    {
        String sceneId = msg.getEventKey();

        String openId = msg.getFromUserName();

        // 扫描带参数二维码关注时，事件key以qrscene_为前缀
        if (StringUtils.isEmpty(sceneId) || !sceneId.startsWith("qrscene_"))
            return null;

        WeiXinQrCodeService service = serviceProvider.get();

        // Example: the key "qrscene_123" gives the scene id "123".
        return service.disposeQrCode(sceneId.substring("qrscene_".length()), openId);
    }

}
