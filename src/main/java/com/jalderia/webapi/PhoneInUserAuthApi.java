/*
 * Logs an internal user in by phone number and SMS code. getUser checks the code through
 * SmsApi.checkSms, which throws on failure, and then looks the user up by phone. State and
 * department checks are left to the inherited login.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.organ.User;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.ValidateType;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.commons.validate.annotation.Show;

/**
 * 手机号-短信验证码登录
 *
 */
@Service
@Api
@NoLogin
public class PhoneInUserAuthApi extends InUserAuthApi
{
    @Require
    @Show("手机号码")
    private String phone;

    @Require
    @Show("短信验证码")
    private String sms;

    /**
     * Passed to checkSms as the name of the SmsVerify bean to check against; SmsApi.sendSms picks
     * its sender by a name in the same way.
     */
    private String sms_name;

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getSms()
    {
        return sms;
    }

    public void setSms(String sms)
    {
        this.sms = sms;
    }

    public String getSms_name()
    {
        return sms_name;
    }

    public void setSms_name(String sms_name)
    {
        this.sms_name = sms_name;
    }

    @Override
    protected User getUser() throws Exception
    {
        SmsApi.checkSms(phone, sms, sms_name);
        // An unknown phone gives null here, and the inherited login rejects it with 3001.
        return dao.getUserByPhone(phone);
    }

    @Override
    @Service(url = "/api/inuser_sms_login", method = HttpMethod.post, validateType = ValidateType.all)
    public TokenData login() throws Exception
    {
        // Overridden only to bind the route and request validation.
        return super.login();
    }
}
