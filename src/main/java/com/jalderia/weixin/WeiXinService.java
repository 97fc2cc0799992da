/*
 * Groups the WeChat DAO, config and WxApi for pages and services. It also refreshes a user's
 * stored WeChat nickname and head image from the live profile, but only when the stored config has
 * an openId.
 */
package com.jalderia.weixin;

import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.api.user.UserInfo;

/**
 * 微信服务
 *
 */
public class WeiXinService
{
    @Inject
    protected WeiXinDao dao;

    @Inject
    protected WeiXinConfig config;

    @Inject
    protected WxApi api;

    public WxApi getApi()
    {
        return api;
    }

    public WeiXinDao getDao()
    {
        return dao;
    }

    public WeiXinConfig getConfig()
    {
        return config;
    }

    public UserInfo getUserInfo(String openId) throws Exception
    {
        return api.getUserInfo(openId);
    }

    /**
     * Fetches the profile for config's openId, then saves twice. The first save has the head image
     * and a null nickname, the second adds the nickname. If the second save throws, the record
     * keeps the null nickname and no error reaches the caller.
     */
    public void updateUserConfig(UserWeiXinConfig config) throws Exception
    {
        UserInfo userInfo = getUserInfo(config.getOpenId());

        //先清空昵称，单独保存头像
        config.setNickName(null);
        config.setHeadImg(userInfo.getHeadimgurl());
        dao.save(config);

        try
        {
            //单独保存昵称，保存失败时忽略
            config.setNickName(userInfo.getNickname());
            dao.save(config);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * 更新用户配置
     *
     * @param userId 用户ID
     * @throws Exception 异常
     */
    public UserWeiXinConfig getAndUpdateUserConfig(Integer userId) throws Exception
    {
        UserWeiXinConfig config = dao.getUserWeiXinConfig(userId);
        // An empty openId, as unbindUser leaves it, skips the remote lookup and returns the stored
        // config unchanged.
        if (config != null && !StringUtils.isEmpty(config.getOpenId()))
            updateUserConfig(config);

        return config;
    }

    public String getSnsApiBaseUrl(String redirectUri)
    {
        return api.getSnsApiBaseUrl(redirectUri);
    }
}
