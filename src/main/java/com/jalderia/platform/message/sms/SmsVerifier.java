package com.jalderia.platform.message.sms;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 短信验证
 */
public class SmsVerifier
{
    /**
     * One code sent to a phone, with the time it was created and the number of failed checks.
     */
    public static class SmsObject implements Serializable
    {
        private static final long serialVersionUID = -3803365004841300210L;

        private String phone;

        private String sms;

        private long time;

        private int errorCount;

        public SmsObject(String phone, String sms)
        {
            this.phone = phone;
            this.sms = sms;

            // Both constructors stamp the current time, so the age counts from construction unless
            // setTime overrides it.
            this.time = System.currentTimeMillis();
        }

        public SmsObject()
        {
            this.time = System.currentTimeMillis();
        }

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

        public long getTime()
        {
            return time;
        }

        public void setTime(long time)
        {
            this.time = time;
        }

        public int getErrorCount()
        {
            return errorCount;
        }

        public void setErrorCount(int errorCount)
        {
            this.errorCount = errorCount;
        }
    }

    /**
     * Milliseconds: 600000 is 10 minutes. This is the validity that check uses when no timeout is
     * given.
     */
    private static int defaultTimeout = 600000;

    /**
     * Milliseconds: 90000 is 90 seconds.
     */
    private static int interval = 90000;

    private static int maxErrorCount = 6;

    /**
     * Static injected providers. get() is called on every use, so each call gets whatever the
     * provider returns at that moment.
     */
    @Inject
    private static Provider<SmsVerify> verifyProvider;

    @Inject
    private static Provider<SmsProvider> smsProvider;

    public static int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    public static void setDefaultTimeout(int defaultTimeout)
    {
        SmsVerifier.defaultTimeout = defaultTimeout;
    }

    public static int getInterval()
    {
        return interval;
    }

    public static void setInterval(int interval)
    {
        SmsVerifier.interval = interval;
    }

    public static int getMaxErrorCount()
    {
        return maxErrorCount;
    }

    public static void setMaxErrorCount(int maxErrorCount)
    {
        SmsVerifier.maxErrorCount = maxErrorCount;
    }

    /**
     * 产生验证码
     *
     * @return 验证码字符串
     * @throws Exception 错误
     */
    public static String createSms() throws Exception
    {
        // Code generation is left entirely to the SmsProvider.
        return smsProvider.get().createSms();
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone 电话号码
     * @throws Exception 错误
     */
    public static void sendSms(String phone) throws Exception
    {
        // Every sendSms and sendAndGetSms overload ends in sendSms0. Passing a null sms leaves the
        // code to SmsVerify.
        sendSms0(phone, null, null);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone 电话号码
     * @param msg   发送短信正文
     * @throws Exception 错误
     */
    public static void sendSms(String phone, String msg) throws Exception
    {
        sendSms0(phone, null, msg);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone 电话号码
     * @param sms   验证码
     * @param msg   发送短信正文
     * @throws Exception 错误
     */
    public static void sendSms(String phone, String sms, String msg) throws Exception
    {
        sendSms0(phone, sms, msg);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone 电话号码
     * @return 验证码字符串
     * @throws Exception 错误
     */
    public static String sendAndGetSms(String phone) throws Exception
    {
        // The returned string is the code that SmsVerify reports as sent.
        return sendSms0(phone, null, null);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone 电话号码
     * @param msg   发送短信正文
     * @return 验证码字符串
     * @throws Exception 错误
     */
    public static String sendAndGetSms(String phone, String msg) throws Exception
    {
        return sendSms0(phone, null, msg);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone    电话号码
     * @param sms      验证码内容
     * @param msg      发送短信正文
     * @param request  http请求
     * @param response http响应
     * @throws Exception 错误
     */
    public static void sendSms(String phone, String sms, String msg, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // The request and response are not used; this behaves like sendSms(phone, sms, msg).
        sendSms0(phone, sms, msg);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone    电话号码
     * @param msg      发送短信正文
     * @param request  http请求
     * @param response http响应
     * @throws Exception 错误
     */
    public static void sendSms(String phone, String msg, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        sendSms0(phone, null, msg);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone    电话号码
     * @param request  http请求
     * @param response http响应
     * @throws Exception 错误
     */
    public static void sendSms(String phone, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        sendSms0(phone, null, null);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone    电话号码
     * @param msg      发送短信正文
     * @param request  http请求
     * @param response http响应
     * @return 验证码字符串
     * @throws Exception 错误
     */
    public static String sendAndGetSms(String phone, String msg, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return sendSms0(phone, null, msg);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone    电话号码
     * @param request  http请求
     * @param response http响应
     * @return 验证码字符串
     * @throws Exception 错误
     */
    public static String sendAndGetSms(String phone, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return sendSms0(phone, null, null);
    }

    /**
     * 将验证码发送至电话号码
     *
     * @param phone 电话号码
     * @param sms   验证码内容
     * @param msg   发送短信正文
     * @return 验证码字符串
     * @throws Exception 错误
     */
    private static String sendSms0(String phone, String sms, String msg) throws Exception
    {
        // All sending goes through the SmsVerify from the provider. This class keeps no codes of
        // its own.
        return verifyProvider.get().sendSms0(phone, sms, msg);
    }

    /**
     * 验证输入的验证码是否正确，采用缺省超时时间
     *
     * @param phone  电话号码
     * @param sms    短信码
     */
    public static void check(String phone, String sms)
    {
        check(phone, sms, defaultTimeout);
    }

    /**
     * 验证输入的验证码是否正确
     *
     * @param phone   电话号码
     * @param sms     短信码
     * @param timeout 有效时间（以毫秒为单位）
     * @param request 请求对象
     */
    public static void check(String phone, String sms, int timeout,
                             HttpServletRequest request)
    {
        // The request is not used.
        check(phone, sms, timeout);
    }

    /**
     * 验证输入的验证码是否正确，采用缺省超时时间
     *
     * @param phone   电话号码
     * @param sms     短信码
     * @param request 请求对象
     */
    public static void check(String phone, String sms,HttpServletRequest request)
    {
        check(phone, sms, defaultTimeout);
    }

    /**
     * 验证输入的验证码是否正确
     *
     * @param phone   电话号码
     * @param sms     短信码
     * @param timeout 有效时间（以毫秒为单位）
     */
    public static void check(String phone, String sms, int timeout)
    {
        // Nothing is returned, so a failed check can only be reported by an exception from
        // SmsVerify.
        verifyProvider.get().check(phone, sms, timeout);
    }
}
