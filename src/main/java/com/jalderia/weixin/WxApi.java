package com.jalderia.weixin;

import net.cyan.nest.annotation.ImplementedBy;
import net.cyan.weixin.api.msg.TempMsg;
import net.cyan.weixin.api.user.UserInfo;

/**
 * 微信接口
 *
 */
@ImplementedBy(DefaultWxApi.class)
public interface WxApi
{
    /**
     * 创建带参二维码
     *
     * @param sceneId 参数ID
     * @return 二维码URL
     * @throws Exception 异常
     */
    String getQrCodeUrl(String sceneId) throws Exception;

    /**
     * 获取用户的基本信息
     *
     * @param openId open ID
     * @return UserInfo
     */
    UserInfo getUserInfo(String openId) throws Exception;

    /**
     * 获得一个snsapi base
     *
     * @param redirectUri 跳转的web地址
     * @return url
     */
    String getSnsApiBaseUrl(String redirectUri);

    /**
     * 发送消息
     *
     * @param msg 消息
     * @return 发送消息的ID
     * @throws Exception 异常
     */
    String sendMsg(TempMsg msg) throws Exception;

    /**
     * 获得微信公众号的APPID
     *
     * @return APPID
     */
    String getAppId() throws Exception;
}
