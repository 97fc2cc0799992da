/*
 * Logs a WeChat mini-program user into an account by one of four routes, chosen in login() by
 * which inputs are set: an SMS code for a phone, a phone-number code, a session code mapped to an
 * openId, or a scanned QR scene. The phone routes link the openId to the matched user through
 * bind, which writes a bind row and a log row, so later code logins resolve through
 * getUserByOpenId. Subclasses supply how a user is found by phone and how a TokenData is issued.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.organ.User;
import com.jalderia.weixin.bind.WxUserBind;
import com.jalderia.weixin.bind.WxUserBindLog;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;

/**
 * 处理微信小程序的鉴权的Api基类
 *
 */
@Service
@Api
@NoLogin
public abstract class WxAppAuthApi extends WxAppBaseApi
{
    /**
     * Session code from the mini-program; besides the code route, loginByPhone also turns it into
     * the openId to bind, so the phone-based routes need it set as well.
     */
    private String code;

    private String phone;

    private String sms;

    private String sms_name;

    private String phoneCode;

    private String sceneId;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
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

    public String getSms_name()
    {
        return sms_name;
    }

    public void setSms_name(String sms_name)
    {
        this.sms_name = sms_name;
    }

    public String getPhoneCode()
    {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode)
    {
        this.phoneCode = phoneCode;
    }

    public String getSceneId()
    {
        return sceneId;
    }

    public void setSceneId(String sceneId)
    {
        this.sceneId = sceneId;
    }

    /**
     * 登录
     * @return 登录标识
     * @throws Exception 登录异常
     */
    public TokenData login() throws Exception
    {
        // Checked in fixed order: phone, phoneCode, code, sceneId. The first non-empty input
        // decides the route even if others are set, and with none set null is returned.
        if (!StringUtils.isEmpty(phone))
            return loginBySms();

        if (!StringUtils.isEmpty(phoneCode))
            return loginByPhoneCode();

        if (!StringUtils.isEmpty(code))
            return loginByOpenId(getOpenId(code));

        if (!StringUtils.isEmpty(sceneId))
            return loginBySceneId();

        return null;
    }

    /**
     * 使用code登录，也就是用户已经绑定了手机了，可以直接用code登录
     * @param openId openId
     * @return 登录标识
     * @throws Exception 登录异常
     */
    protected TokenData loginByOpenId(String openId) throws Exception
    {
        User user = getUserByOpenId(openId);

        // Only state 0 counts as able to log in; an unbound openId or any other state yields an
        // empty TokenData rather than an exception.
        if (user != null && user.getState() == 0)
            return login(user);

        return new TokenData();
    }

    /**
     * 用短信验证码登录
     * @return 登录标识
     * @throws Exception 登录异常
     */
    protected TokenData loginBySms() throws Exception
    {
        // Passes phone, sms and sms_name to SmsApi.checkSms before any user lookup or binding.
        SmsApi.checkSms(phone, sms, sms_name);

        return loginByPhone(phone);
    }

    /**
     * 用手机号验证登录
     * @return 登录标识
     * @throws Exception 登录异常
     */
    protected TokenData loginByPhoneCode() throws Exception
    {
        String phone = getPhone(phoneCode);

        return loginByPhone(phone);
    }

    /**
     * 用手机号登录
     * @param phone 手机号
     * @return 登录标识
     * @throws Exception 登录异常
     */
    protected TokenData loginByPhone(String phone) throws Exception
    {
        User user;
        String openId = getOpenId(code);
        WxUserBind userBind = dao.getWxUserBind(openId);

        // An existing bind is reused only when its stored phone matches. Otherwise the user is
        // found by phone and a new bind is saved for this openId; an unknown phone gives error
        // 3001.
        if (userBind != null && phone.equals(userBind.getPhone()))
        {
            user = userBind.getUser();
        }
        else
        {
            user = getUserByPhone(phone);
            if (user == null)
                throw new ApiException(3001, "login.no_user");

            bind(openId, user.getUserId(), phone);
        }

        // Applies to both the reused and the newly bound user; a state other than 0 gives error
        // 3002, after any new bind has already been saved.
        if (user.getState() != 0)
            throw new ApiException(3002, "login.state_illegal");

        return login(user);
    }

    /**
     * 由手机上的微信扫描网页上的二维码进行登录
     * @return 登录标识
     * @throws Exception 登录异常
     */
    protected TokenData loginBySceneId() throws Exception
    {
        QrCode qrCode = dao.getQrCode(sceneId);

        // getScanned is a Boolean, so it is null-checked before unboxing; the scene must be marked
        // scanned and carry an openId, otherwise null is returned.
        if (qrCode == null || qrCode.getScanned() == null || !qrCode.getScanned() || StringUtils.isEmpty(qrCode.getOpenId()))
            return null;

        return loginByOpenId(qrCode.getOpenId());
    }

    /**
     * 根据openId获取用户对象
     * @param openId openId
     * @return 对应的用户
     * @throws Exception 异常
     */
    protected User getUserByOpenId(String openId) throws Exception
    {
        WxUserBind userBind = dao.getWxUserBind(openId);

        if (userBind == null)
            return null;

        return userBind.getUser();
    }

    /**
     * 根据用户对象生成登录标识
     * @param user 用户对象
     * @return 登录标识
     * @throws Exception 生成登录标识时的异常
     */
    protected abstract TokenData login(User user) throws Exception;

    /**
     * 根据手机号获取用户对象
     * @param phone 手机号
     * @return 用户对象
     * @throws Exception 异常
     */
    protected abstract User getUserByPhone(String phone) throws Exception;

    /**
     * 建立用户和openId的联系
     * @param openId openId
     * @param userId 用户id
     * @param phone 手机号
     * @throws Exception 异常
     */
    protected void bind(String openId, Integer userId, String phone) throws Exception
    {
        // One timestamp is shared, so the bind and its log row carry the same time.
        Date bindTime = new Date();

        WxUserBind bind = new WxUserBind();
        bind.setOpenId(openId);
        bind.setUserId(userId);
        bind.setPhone(phone);
        bind.setBindTime(bindTime);
        dao.save(bind);

        WxUserBindLog bindLog = new WxUserBindLog();
        bindLog.setOpenId(openId);
        bindLog.setUserId(userId);
        bindLog.setPhone(phone);
        bindLog.setLogTime(bindTime);
        dao.save(bindLog);
    }
}
