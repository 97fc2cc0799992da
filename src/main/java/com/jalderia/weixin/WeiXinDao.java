/*
 * Declares WeChat lookups as abstract methods that the GeneralDao framework implements from their
 * annotations: users and WeChat configs by key, configs by openId, and messages by msgId.
 */
package com.jalderia.weixin;

import com.jalderia.platform.organ.User;
import com.jalderia.weixin.message.WeiXinMessage;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 微信dao类
 *
 */
public abstract class WeiXinDao extends GeneralDao
{
    @LoadByKey
    public abstract User getUser(Integer userId) throws Exception;

    @LoadByKey
    public abstract UserWeiXinConfig getUserWeiXinConfig(Integer userId) throws Exception;

    /**
     * Matches on openId only where the owning user has state 0, so configs of users in any other
     * state are not found here.
     */
    @OQL("select c from UserWeiXinConfig c where openId=:1 and user.state=0")
    public abstract UserWeiXinConfig getUserWeiXinConfigByOpenId(String openId) throws Exception;

    @GetByField("msgId")
    public abstract WeiXinMessage getWeiXinMessageByMsgId(String msgId) throws Exception;
}
