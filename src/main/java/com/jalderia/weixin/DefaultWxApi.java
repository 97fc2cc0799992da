/*
 * Implements WxApi by creating a fresh QR, user or message sub-API from the injected WeiXinApis on
 * each call and delegating to it. The OAuth authorize URL is built locally from the app ID.
 * WeiXinPage reaches the underlying WeiXinApis through getApis to run its OAuth code exchange.
 */
package com.jalderia.weixin;

import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.WeiXinApis;
import net.cyan.weixin.api.msg.MsgApi;
import net.cyan.weixin.api.msg.TempMsg;
import net.cyan.weixin.api.qrcode.QrApi;
import net.cyan.weixin.api.qrcode.QrRequest;
import net.cyan.weixin.api.user.UserApi;
import net.cyan.weixin.api.user.UserInfo;

/**
 * 微信接口
 *
 */
public class DefaultWxApi implements WxApi
{
    @Inject
    protected WeiXinApis apis;

    @Override
    public String getQrCodeUrl(String sceneId) throws Exception
    {
        QrApi api = apis.createApi(QrApi.class);
        QrRequest request = new QrRequest(sceneId, 300);
        return api.createQr(request).getUrl();
    }

    @Override
    public UserInfo getUserInfo(String openId) throws Exception
    {
        UserApi api = apis.createApi(UserApi.class);
        return api.getUserInfo(openId);
    }

    @Override
    public String getSnsApiBaseUrl(String redirectUri)
    {
        return getSnsApiBaseUrl(apis.getAppid(), redirectUri);
    }

    /**
     * Builds the snsapi_base authorize URL. Only redirectUri is URL-encoded, so appid goes in as
     * given, and the #wechat_redirect fragment stays at the end.
     */
    public static String getSnsApiBaseUrl(String appid, String redirectUri)
    {
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="
                + WebUtils.encode(redirectUri) + "&response_type=code&scope=snsapi_base#wechat_redirect";
    }

    @Override
    public String sendMsg(TempMsg msg) throws Exception
    {
        MsgApi api = apis.createApi(MsgApi.class);
        return api.sendTempMsg(msg);
    }

    /**
     * Exposes the injected client so callers can create APIs that WxApi does not wrap, such as
     * OAuthApi in WeiXinPage.login.
     */
    public WeiXinApis getApis()
    {
        return apis;
    }

    @Override
    public String getAppId()throws Exception
    {
        return apis.getAppid();
    }
}
