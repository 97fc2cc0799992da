/*
 * Sends a verification code by SMS and later checks the entered code against the copy kept in the
 * HTTP session of the current request. Sending validates the phone, enforces the resend interval,
 * gets a code from SmsVerifier if none was given, formats the text, sends it through SmsService
 * and only then stores an SmsObject. Checking reads that object, compares phone and code, and
 * counts wrong entries. Both paths share one session key, so a session holds at most one pending
 * code, and each new send replaces the previous one.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.text.MessageFormat;

import javax.servlet.http.HttpSession;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.StringUtils;

/**
 * 短信验证码的发送和校验，发出的验证码和电话号码保存在会话中，
 * 可以按名称配置多个，SmsVerifier使用缺省的一个
 */
public class SmsVerify
{
    /**
     * 会话中保存验证码的属性名
     */
    private static final String SESSION_KEY = SmsVerify.class.getName();

    /**
     * 缺省的短信正文，{0}是验证码
     */
    private static final String DEFAULT_MESSAGE = "验证码：{0}";

    public SmsVerify()
    {
    }

    private static HttpSession getSession()
    {
        // Both sending and checking need a live request; with no context or request they fail with
        // IllegalStateException, because there is no session to use.
        RequestContext context = RequestContext.getContext();
        if (context == null || context.getRequest() == null)
            throw new IllegalStateException("sms verify needs a request");

        // Passing true creates a session if none exists yet, so a first send from a new visitor
        // still has a place to keep the code.
        return context.getRequest().getSession(true);
    }

    /**
     * 生成验证码并发送到电话号码
     *
     * @param phone 电话号码
     * @param msg   短信正文的消息key，{0}是验证码，为空时使用sms_verifier.message
     */
    public void sendSms(String phone, String msg) throws Exception
    {
        sendSms0(phone, null, msg);
    }

    /**
     * 把验证码发送到电话号码，同一会话在间隔时间内不能重复发送
     *
     * @param phone 电话号码
     * @param sms   验证码，为空时生成
     * @param msg   短信正文的消息key，{0}是验证码，为空时使用sms_verifier.message
     * @return 验证码
     */
    public String sendSms0(String phone, String sms, String msg) throws Exception
    {
        if (StringUtils.isEmpty(phone))
            throw new NoErrorException("sms_verifier.errorphone");

        HttpSession session = getSession();

        // The interval is counted from the time held by the object stored at the last successful
        // send, so a failed send does not start the wait.
        SmsVerifier.SmsObject last = (SmsVerifier.SmsObject) session.getAttribute(SESSION_KEY);
        if (last != null
                && System.currentTimeMillis() - last.getTime() < SmsVerifier.getInterval())
            throw new NoErrorException("sms_verifier.toofrequent");

        if (StringUtils.isEmpty(sms))
            sms = SmsVerifier.createSms();

        // The message key is looked up with the default text as a fallback, so an unknown key
        // still produces a usable message.
        String pattern = StringUtils.isEmpty(msg) ? Tools.getMessageWithDefault("sms_verifier.message", DEFAULT_MESSAGE)
                : Tools.getMessageWithDefault(msg, DEFAULT_MESSAGE);

        Message message = new Message();
        message.setPhone(phone);
        // MessageFormat treats a single quote as the start of quoted text, so a pattern such as
        // 验证码'{0}' would print the placeholder literally; doubling each quote makes every quote
        // plain text.
        message.setContent(MessageFormat.format(pattern.replace("'", "''"), sms));
        SmsService.getService().send(message);

        // The code is stored only after the send returns, so a send that throws leaves any
        // previous code in place.
        session.setAttribute(SESSION_KEY, new SmsVerifier.SmsObject(phone, sms));

        return sms;
    }

    /**
     * 用缺省的有效时间校验验证码
     */
    public void check(String phone, String sms)
    {
        check(phone, sms, SmsVerifier.getDefaultTimeout());
    }

    /**
     * 校验验证码，校验通过后验证码失效，错误次数达到上限后验证码也失效
     *
     * @param phone   电话号码
     * @param sms     输入的验证码
     * @param timeout 有效时间（毫秒）
     * @throws NoErrorException 过期（sms_verifier.timeout）、号码不符（sms_verifier.errorphone）
     *                          或验证码错误（sms_verifier.smserror）
     */
    public void check(String phone, String sms, int timeout)
    {
        HttpSession session = getSession();

        SmsVerifier.SmsObject object = (SmsVerifier.SmsObject) session.getAttribute(SESSION_KEY);
        // The test is strict, so a code is still valid at exactly timeout milliseconds. An expired
        // entry is removed, so the next call also fails with the timeout error.
        if (object == null || System.currentTimeMillis() - object.getTime() > timeout)
        {
            session.removeAttribute(SESSION_KEY);
            throw new NoErrorException("sms_verifier.timeout");
        }

        // A wrong phone neither counts as a wrong entry nor removes the code.
        if (phone == null || !phone.equals(object.getPhone()))
            throw new NoErrorException("sms_verifier.errorphone");

        // Only the input is trimmed. For example, " 1234 " matches the stored 1234.
        if (sms == null || !sms.trim().equals(object.getSms()))
        {
            // The count is written back to the session after each miss. If the maximum is 3, the
            // third miss removes the code, and later checks report a timeout.
            object.setErrorCount(object.getErrorCount() + 1);
            if (object.getErrorCount() >= SmsVerifier.getMaxErrorCount())
                session.removeAttribute(SESSION_KEY);
            else
                session.setAttribute(SESSION_KEY, object);

            throw new NoErrorException("sms_verifier.smserror");
        }

        // Success consumes the code, so the same code cannot pass twice.
        session.removeAttribute(SESSION_KEY);
    }
}
