/*
 * Shared base for the mini-program endpoints. It resolves the WeiXinApis bean named by app_name,
 * exchanges a session code for an openId, and serves phone-number lookups. getPhone caches each
 * result in a WxPhoneRecord keyed by the code and reuses it for seven days.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.commons.Tools;
import com.jalderia.weixin.bind.WxPhoneRecord;

import java.util.Date;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.weixin.WeiXinApis;
import net.cyan.weixin.api.app.AppAuthApi;
import net.cyan.weixin.api.app.AppPhone;
import net.cyan.weixin.api.app.WxAppSession;
import net.cyan.weixin.api.app.WxAppUserApi;

/**
 * 微信小程序接口的公共基类，可以完成一些公共的功能
 *
 */
@Service
@Api
@NoLogin
public class WxAppBaseApi
{
    @Inject
    protected WxAppAuthDao dao;

    protected String app_name = "app";

    public String getApp_name()
    {
        return app_name;
    }

    public void setApp_name(String app_name)
    {
        this.app_name = app_name;
    }

    private WeiXinApis apis;

    protected WeiXinApis getApis() throws Exception
    {
        // Cached per instance after the first call, so a later setApp_name does not switch to
        // another bean.
        if (apis == null)
        {
            apis = Tools.getBean(WeiXinApis.class, getApp_name());
        }

        return apis;
    }

    protected String getOpenId(String code) throws Exception
    {
        AppAuthApi authApi = getApis().createApi(AppAuthApi.class);

        WxAppSession session = authApi.code2Session(code);

        return session.getOpenid();
    }

    @Service(url = "/api/wxapp/getPhone", method = HttpMethod.all)
    public String getPhone(String code) throws Exception
    {
        if (StringUtils.isEmpty(code))
            return null;

        try
        {
            WxPhoneRecord record = dao.getPhoneRecordByCode(code);
            // 604800000 ms = 7 × 24 × 3600 × 1000, so a stored phone under seven days old is
            // returned without calling WeChat.
            if (record != null && record.getCallTime() != null
                    && System.currentTimeMillis() - record.getCallTime().getTime() < 604800000)
                return record.getPhone();

            WxAppUserApi userApi = getApis().createApi(WxAppUserApi.class);

            AppPhone appPhone = userApi.getUserPhoneNumber(code);

            String phone = appPhone.getPurePhoneNumber();

            // A failure to store the cache row is only logged, and the phone is still returned.
            try
            {
                record = new WxPhoneRecord();
                record.setCode(code);
                record.setPhone(phone);
                record.setCallTime(new Date());
                dao.add(record);
            }
            catch (Throwable ex)
            {
                Tools.log(ex);
            }

            return appPhone.getPurePhoneNumber();
        }
        catch (Throwable ex)
        {
            // On failure, a row with the code and time but no phone is saved. The OQL query
            // ignores rows without a phone, so this row never serves as a cached answer. The
            // original Error or Exception is then rethrown.
            try
            {
                WxPhoneRecord record = new WxPhoneRecord();
                record.setCode(code);
                record.setCallTime(new Date());
                dao.add(record);
            }
            catch (Throwable ex1)
            {
                Tools.log(ex1);
            }

            if (ex instanceof Error)
                throw (Error) ex;
            else
                throw (Exception) ex;
        }
    }
}
