/*
 * Records each template message sent to a user in WXMESSAGE: the recipient openId and user, the
 * content, the sending account, the link, the msgId returned on sending, a state and error
 * details. msgId is indexed, which lets a row be found from the id Weixin returns, and receiveTime
 * is filled separately from sendTime once reception is reported. errCode and errMsg hold failure
 * details as text.
 */
package com.jalderia.weixin.message;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 发给用户的微信模板消息：接收的openId和用户、内容、跳转的url、微信返回的msgId、状态和错误
 */
@Entity(table = "WXMESSAGE", keys = "messageId")
public class WeiXinMessage
{
    /**
     * Generated Long key.
     */
    @Generatable
    private Long messageId;

    /**
     * Recipient openId, not indexed here.
     */
    @ColumnDescription(type = "varchar(100)")
    private String openId;

    /**
     * Nickname kept at send time rather than joined.
     */
    @ColumnDescription(type = "varchar(250)")
    private String nickName;

    /**
     * Stored user id; the user field below is joined from this same USERID column.
     */
    private Integer userId;

    /**
     * Joined view of the user, not serialized; setUser leaves userId unchanged.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 消息内容
     */
    private char[] content;

    /**
     * 发送消息的公众号
     */
    @ColumnDescription(type = "varchar(100)")
    private String appId;

    /**
     * 点击消息后跳转的地址
     */
    @ColumnDescription(type = "varchar(1000)")
    private String url;

    /**
     * 微信返回的消息id
     */
    @Index
    @ColumnDescription(type = "varchar(50)")
    private String msgId;

    private MessageState state;

    /**
     * Indexed like msgId; these two are the only indexed columns.
     */
    @Index
    private Date sendTime;

    /**
     * 微信通知接收成功的时间
     */
    private Date receiveTime;

    /**
     * Kept as text in a 50-character column, so numeric codes are stored in their string form.
     */
    @ColumnDescription(type = "varchar(50)")
    private String errCode;

    @ColumnDescription(type = "varchar(1000)")
    private String errMsg;

    public WeiXinMessage()
    {
    }

    public Long getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Long messageId)
    {
        this.messageId = messageId;
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to it changes this message.
     */
    public char[] getContent()
    {
        return content;
    }

    /**
     * Keeps the given array without copying it; later changes the caller makes to it show up here.
     */
    public void setContent(char[] content)
    {
        this.content = content;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public MessageState getState()
    {
        return state;
    }

    public void setState(MessageState state)
    {
        this.state = state;
    }

    public Date getSendTime()
    {
        return sendTime;
    }

    public void setSendTime(Date sendTime)
    {
        this.sendTime = sendTime;
    }

    public Date getReceiveTime()
    {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime)
    {
        this.receiveTime = receiveTime;
    }

    public String getErrCode()
    {
        return errCode;
    }

    public void setErrCode(String errCode)
    {
        this.errCode = errCode;
    }

    public String getErrMsg()
    {
        return errMsg;
    }

    public void setErrMsg(String errMsg)
    {
        this.errMsg = errMsg;
    }
}
