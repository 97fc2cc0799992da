/*
 * Handles the platform's notice that a template message send has finished. It turns the event's
 * creation time from seconds into a Date and passes the message id, status and that time to
 * WeiXinMessageService.updateMessageState, which marks the stored record received or failed. It
 * returns null.
 */
package com.jalderia.weixin.message;

import java.util.Date;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.MsgDisposer;
import net.cyan.weixin.event.send.TemplateSendJobFinishEvent;

/**
 * 微信公众平台通知模板消息发送完成的事件处理类
 */
@Bean(scope = "singleton")
public class TemplateSendJobFinishEventDisposer implements MsgDisposer
{
    /**
     * The service is looked up through the static Provider on each event, not held directly.
     */
    @Inject
    private static Provider<WeiXinMessageService> serviceProvider;

    public Object dispose(TemplateSendJobFinishEvent msg) throws Exception
    {
        long time = msg.getCreateTime();
        long msgId = msg.getMsgID();

        // 事件的创建时间以秒为单位
        Date receiveTime = new Date(time * 1000);

        WeiXinMessageService service = serviceProvider.get();

        service.updateMessageState(String.valueOf(msgId), msg.getStatus(), receiveTime);

        return null;
    }
}
