/*
 * Online message sender for the "wx" type, which hands each platform Message to
 * WeiXinMessageService.sendMessage.
 */
package com.jalderia.weixin.message;

import com.jalderia.platform.message.Message;
import com.jalderia.platform.message.OnlineMessageSender;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 微信消息发送器
 */
public class WeiXinMessageSender implements OnlineMessageSender
{
    /**
     * Type key returned by getType.
     */
    public static final String WX = "wx";

    /**
     * Static injected Provider. The service instance is fetched on every send call.
     */
    @Inject
    private static Provider<WeiXinMessageService> serviceProvider;

    public void send(Message message) throws Exception
    {
        WeiXinMessageService service = serviceProvider.get();

        service.sendMessage(message);
    }

    public String getType()
    {
        return WX;
    }
}
