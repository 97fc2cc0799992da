/*
 * Serves two endpoints for SMS verification codes: /sms_verifier sends a code to phone and
 * /sms_verify checks the code in sms. Both pick the SmsVerify bean named by name. They report a
 * NoErrorException as its message text, so the page shows it rather than failing.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;

import net.cyan.arachne.annotation.Accept;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.language.Language;

/**
 * 短信验证界面
 */
@Service
public class SmsVerifierPage
{
    private String phone;

    private String msg;

    private String name;

    private String sms;

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSms()
    {
        return sms;
    }

    public void setSms(String sms)
    {
        this.sms = sms;
    }

    @Service(url = "/sms_verifier")
    @ObjectResult
    @Accept("*")
    public String sendSms() throws Exception
    {
        try
        {
            // A msg with no word in the current language is dropped, so the verifier's own text is
            // used.
            if (!StringUtils.isEmpty(msg))
            {
                String s = Language.getLanguage().getWord(msg);
                if (StringUtils.isEmpty(s))
                    msg = null;
            }

            SmsVerify verify = Tools.getBean(SmsVerify.class, name);
            if (verify != null)
                verify.sendSms(phone, msg);

            // Null means the code was sent.
            return null;
        }
        catch (NoErrorException ex)
        {
            return ex.getMessage();
        }
    }

    @Service(url = "/sms_verify")
    @ObjectResult
    @Accept("*")
    public String verify() throws Exception
    {
        try
        {
            SmsVerify verify = Tools.getBean(SmsVerify.class, name);
            if (verify != null)
                verify.check(phone, sms);

            // "true" means the code matched; any other string is the message of a failed check.
            return "true";
        }
        catch (NoErrorException ex)
        {
            return ex.getMessage();
        }
    }
}
