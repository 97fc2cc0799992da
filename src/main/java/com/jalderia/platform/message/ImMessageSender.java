/*
 * Turns a Message addressed to a user into an unread ImMessage and queues it. The queue's job
 * later stores the message through MessageDao and then pushes it over CometService to that user.
 * Storage therefore happens before delivery, and send returns without waiting for either step.
 */
package com.jalderia.platform.message;

import com.jalderia.platform.message.comet.CometService;

import java.util.Date;

import net.cyan.commons.collections.JobQueue;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 即时消息发送器
 */
public class ImMessageSender implements OnlineMessageSender
{
    public static final String IM = "im";

    @Inject
    private static Provider<CometService> cometServiceProvider;

    @Inject
    private static Provider<MessageDao> daoProvider;

    private JobQueue<ImMessage> queue = new JobQueue<ImMessage>()
    {
        protected void run(ImMessage imMessage) throws Exception
        {
            MessageDao dao = daoProvider.get();

            dao.add(imMessage);

            CometService cometService = cometServiceProvider.get();

            cometService.sendMessage(imMessage, imMessage.getUserId());
        }
    };

    public void send(Message message) throws Exception
    {
        // Messages without a userId are dropped without any error.
        if (message.getUserId() != null)
        {
            ImMessage imMessage = new ImMessage();

            imMessage.setUserId(message.getUserId());
            imMessage.setContent(message.getMessage());
            imMessage.setFunction(message.getFunction());
            imMessage.setFunctionId(message.getFunctionId());
            imMessage.setSendTime(new Date());

            // Several urls are joined with commas, so a and b give "a,b".
            if (message.getUrls() != null)
                imMessage.setUrl(StringUtils.concat(message.getUrls(), ","));

            imMessage.setReaded(false);

            queue.push(imMessage);
        }
    }

    public String getType()
    {
        return IM;
    }
}
