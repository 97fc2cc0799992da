/*
 * Sends SMS verification codes and checks them, using a SmsVerify bean chosen by name for both.
 * sendSms picks the bean by the name field and sends to phone, optionally with a message key.
 * checkSms is the static check used by phone login, and it maps the verifier's known failures to
 * API error codes.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.sms.SmsVerify;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.language.Language;

/**
 * 发送短信的WebApi
 *
 */
@Service
@Api
@NoLogin
public class SmsApi
{
    //需要发送短信的手机号
    private String phone;

    //短信内容
    private String msg;

    //短信操作名
    private String name;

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

    @Service(url = "/api/sms", method = HttpMethod.all)
    @ObjectResult
    public String sendSms() throws Exception
    {
        // When no bean is found for the name, nothing is sent, and the response is the same null
        // as on success.
        SmsVerify smsVerify = Tools.getBean(SmsVerify.class, name);
        if (smsVerify != null)
        {
            if (!StringUtils.isEmpty(msg))
            {
                //短信内容须是可翻译的代码，否则不使用
                String word = Language.getLanguage().getWord(msg);
                // msg is treated as a language key; a key with no translation is dropped, and the
                // verifier then receives null as the message.
                if(StringUtils.isEmpty(word))
                    msg = null;
            }

            smsVerify.sendSms(phone, msg);
        }
        return null;
    }

    /**
     * 校验短信
     *
     * @param phone 手机号码
     * @param sms   短信验证码
     * @param sms_name 短信验证组件名
     * @throws Exception       异常
     * @throws ApiException    包含 SmsVerifier 的异常
     * @throws NoErrorException SmsVerifier 中未识别的异常
     */
    public static void checkSms(String phone, String sms, String sms_name) throws Exception
    {
        // Both missing-input cases use code 2001 and are thrown before any verifier is looked up.
        if (StringUtils.isEmpty(phone))
            throw new ApiException(2001, "smspwd.timeout");

        if (StringUtils.isEmpty(sms))
            throw new ApiException(2001, "smspwd.errorphone");

        //短信验证码验证
        try
        {
            // The check throws on failure; only NoErrorException is translated below, and other
            // exceptions pass through unchanged.
            SmsVerify smsVerify = Tools.getBean(SmsVerify.class, sms_name);
            smsVerify.check(phone, sms);
        } catch (NoErrorException ex)
        {
            String message = ex.getOriginalMessage();
            // Known verifier messages map to codes: timeout gives 3021, wrong phone 3022 and wrong
            // code 3023. Any other message rethrows the original exception.
            if ("sms_verifier.timeout".equals(message))
                throw new ApiException(3021, "smspwd.timeout");
            else if ("sms_verifier.errorphone".equals(message))
                throw new ApiException(3022, "smspwd.errorphone");
            else if ("sms_verifier.smserror".equals(message))
                throw new ApiException(3023, "smspwd.error");
            else
                throw ex;
        }
    }
}
