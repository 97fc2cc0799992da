/*
 * Sends platform messages as WeiXin template messages and tracks their delivery. sendMessage
 * stores a record, sends it, and then stores the result. updateMessageState later applies the
 * platform's delivery report by matching msgId.
 */
package com.jalderia.weixin.message;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;
import com.jalderia.weixin.UserWeiXinConfig;
import com.jalderia.weixin.WeiXinService;

import java.util.Date;

import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.weixin.WeiXinException;
import net.cyan.weixin.api.msg.TempMsg;
import net.cyan.weixin.api.user.UserInfo;

/**
 * 微信消息
 */
public class WeiXinMessageService extends WeiXinService
{
    public void sendMessage(Message message) throws Exception
    {
        // An explicit "openId" property wins. Only when it is empty is the user's WeiXin config,
        // if any, consulted via userId.
        String openId = (String) message.getProperty("openId");

        Integer userId = message.getUserId();

        String nikeName = null;

        if (StringUtils.isEmpty(openId))
        {
            if (userId != null)
            {
                UserWeiXinConfig userWeiXinConfig = getAndUpdateUserConfig(userId);

                if (userWeiXinConfig != null)
                {
                    openId = userWeiXinConfig.getOpenId();
                    nikeName = userWeiXinConfig.getNickName();
                }
            }
        }

        // With no openId there is no recipient, so the message is dropped without any record.
        if (StringUtils.isEmpty(openId))
            return;

        if (nikeName == null)
        {
            // The nickname is fetched from the platform only when the user config did not supply
            // one.
            UserInfo userInfo = getUserInfo(openId);

            if (userInfo != null)
            {
                nikeName = userInfo.getNickname();
            }
        }

        Date sendTime = new Date();

        WeiXinMessage weiXinMessage = new WeiXinMessage();
        weiXinMessage.setState(MessageState.SENDED);
        weiXinMessage.setOpenId(openId);
        weiXinMessage.setNickName(nikeName);
        weiXinMessage.setUserId(userId);
        weiXinMessage.setContent(message.getContent().toCharArray());
        weiXinMessage.setAppId(api.getAppId());
        weiXinMessage.setSendTime(sendTime);

        String phoneUrl = message.getPhoneUrl();

        if (!StringUtils.isEmpty(phoneUrl))
            weiXinMessage.setUrl(phoneUrl);

        // The record is added before sending so that getMessageId below already has a value for
        // the link url.
        dao.add(weiXinMessage);

        TempMsg tempMsg = new TempMsg();
        tempMsg.setTouser(openId);
        tempMsg.setTemplate_id(Tools.getBean(WeiXinMessageConfig.class).getTemplateId());
        // Template slots: "first" is empty, "keyword1" holds the content, and "keyword2" holds the
        // send time as text.
        tempMsg.setData("first", "");
        tempMsg.setData("keyword1", message.getContent());
        tempMsg.setData("keyword2", DateUtils.toString(sendTime, "yyyy-MM-dd HH:mm:ss"));

        if (!StringUtils.isEmpty(phoneUrl))
        {
            // The link targets /weixin/message/{id} on this server, which WeiXinMessagePage
            // serves. The link is set only when the message has a phone url.
            String url = getConfig().getMyServer() + "/weixin/message/" + weiXinMessage.getMessageId();

            tempMsg.setUrl(getSnsApiBaseUrl(url));
        }

        String msgId = null;

        String errCode = null;
        String errMsg = null;

        // A send failure is logged and recorded, not rethrown. msgId then stays null.
        try
        {
            msgId = api.sendMsg(tempMsg);
        } catch (Exception e)
        {
            if (e instanceof WeiXinException)
                errCode = ((WeiXinException) e).getCode();

            errMsg = e.getMessage();

            Tools.log(e);
        }

        weiXinMessage.setMsgId(msgId);
        weiXinMessage.setErrCode(errCode);
        weiXinMessage.setErrMsg(errMsg);

        // State becomes FAIL only when an error code was captured. Otherwise it stays SENDED until
        // a delivery event arrives.
        if (errCode != null)
            weiXinMessage.setState(MessageState.FAIL);

        dao.update(weiXinMessage);
    }

    /**
     * An unknown msgId is ignored. The status "success" gives RECEIVED with the receive time. Any
     * other status gives FAIL and stores the status text as errMsg.
     */
    public void updateMessageState(String msgId, String status, Date receivedTime) throws Exception
    {
        WeiXinMessage weiXinMessage = dao.getWeiXinMessageByMsgId(msgId);

        if (weiXinMessage != null)
        {
            if ("success".equals(status))
            {
                weiXinMessage.setState(MessageState.RECEIVED);
                weiXinMessage.setReceiveTime(receivedTime);
            }
            else
            {
                weiXinMessage.setState(MessageState.FAIL);
                weiXinMessage.setErrMsg(status);
            }

            dao.save(weiXinMessage);
        }
    }
}
