/*
 * Records binding and unbinding between a platform user and a WeChat openId. bindUser writes four
 * records that share one timestamp: a config refreshed from WeChat, a BIND log, a WxUserBind row
 * and a WxUserBindLog row. unbindUser logs UNBIND, blanks the config and drops the openId's
 * WxUserBind row.
 */
package com.jalderia.weixin.bind;

import com.jalderia.weixin.UserWeiXinConfig;
import com.jalderia.weixin.qrcode.WeiXinQrCodeService;

import java.util.Date;

/**
 * 用户绑定服务类
 *
 */
public class BindService extends WeiXinQrCodeService
{
    /**
     * 绑定用户
     *
     * @param userId 用户ID
     * @param openId openId
     * @throws Exception 异常
     */
    public void bindUser(Integer userId, String openId) throws Exception
    {
        Date bindTime = new Date();
        UserWeiXinConfig config = new UserWeiXinConfig();
        config.setUserId(userId);
        config.setOpenId(openId);
        config.setBindTime(bindTime);
        // Fills the head image and nickname from WeChat and saves, so the log below copies the
        // fetched nickname, or null if the nickname save failed.
        updateUserConfig(config);

        WeiXinBindLog log = new WeiXinBindLog();
        log.setBindAction(BindAction.BIND);
        log.setOpenId(config.getOpenId());
        log.setNickName(config.getNickName());
        log.setUserId(config.getUserId());
        log.setLogTime(bindTime);
        dao.add(log);

        WxUserBind bind = new WxUserBind();
        bind.setOpenId(openId);
        bind.setUserId(userId);
        bind.setBindTime(bindTime);
        dao.save(bind);

        WxUserBindLog userBindLog = new WxUserBindLog();
        userBindLog.setOpenId(openId);
        userBindLog.setUserId(userId);
        userBindLog.setPhone(null);
        userBindLog.setLogTime(bindTime);
        dao.save(userBindLog);
    }

    /**
     * 解除绑定用户
     *
     * @param userId 用户ID
     * @throws Exception 异常
     */
    public void unbindUser(Integer userId) throws Exception
    {
        UserWeiXinConfig config = dao.getUserWeiXinConfig(userId);
        if (config == null)
            return;

        String openId = config.getOpenId();

        WeiXinBindLog log = new WeiXinBindLog();
        log.setBindAction(BindAction.UNBIND);
        log.setOpenId(config.getOpenId());
        log.setNickName(config.getNickName());
        log.setUserId(config.getUserId());
        log.setLogTime(new Date());
        dao.add(log);

        // Blanks the config rather than deleting it. The user keeps a config row, and its empty
        // openId makes getAndUpdateUserConfig skip the refresh.
        config.setOpenId("");
        config.setNickName("");
        config.setHeadImg("");
        dao.save(config);

        WxUserBind wxUserBind = dao.load(WxUserBind.class, openId);
        // The row is keyed by openId and is removed only while it still points at this user; a row
        // pointing at another user stays.
        if (wxUserBind != null && userId.equals(wxUserBind.getUserId()))
            dao.delete(wxUserBind);
    }

}
