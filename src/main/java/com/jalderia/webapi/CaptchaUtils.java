/*
 * Creates image captchas, keeps them in an injected cache keyed by a random id, and checks answers
 * against them. generateData creates and stores a CaptchaInfo, renders its question as a Base64
 * JPEG, and returns the id with the image. Later checks look the id up through getCaptchaInfo,
 * which also enforces the timeout. The check overloads decide when an entry is removed: a wrong
 * non-empty answer removes it, and a right one removes it only when clear is true. Cache and
 * timeout are static, so every caller shares them.
 */
package com.jalderia.webapi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import net.cyan.captcha.CaptchaQuestion;
import net.cyan.captcha.WebCaptchaValidator;
import net.cyan.commons.cache.Cache;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 验证码工具
 *
 */
public class CaptchaUtils
{
    @Inject("api_captcha")
    private static Cache<String, CaptchaInfo> cache;

    //验证码的有效期：单位秒
    private static int timeout = 300;

    public static int getTimeout()
    {
        return timeout;
    }

    /**
     * getCaptchaInfo reads the current value on each lookup, so a change also affects captchas
     * already issued, as long as the cache still holds them.
     */
    public static void setTimeout(int timeout)
    {
        CaptchaUtils.timeout = timeout;
    }

    /**
     * 生成验证码
     *
     * @return 验证码信息
     */
    public static CaptchaInfo generateCaptchInfo() throws Exception
    {
        CaptchaQuestion question = WebCaptchaValidator.getQuestionGenerator().generate();
        CaptchaInfo captchaInfo = new CaptchaInfo(question);
        // Stored with the timeout as its lifetime; the id is the only key for reaching the entry
        // later.
        cache.set(captchaInfo.getId(), captchaInfo, timeout);

        return captchaInfo;
    }

    /**
     * 生成验证码图像
     *
     * @param question 问题
     * @return BASE64编码的图像
     */
    public static String generateImg(CaptchaQuestion question) throws Exception
    {
        BufferedImage image = WebCaptchaValidator.getImageGenerator().generateImage(question);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written as JPEG into memory, then Base64 encoded so the image travels as a plain string
        // in the response.
        ImageIO.write(image, "jpg", out);

        return CommonUtils.byteArrayToBase64(out.toByteArray());
    }

    /**
     * 生成验证码，可以放到前端显示
     *
     * @return 验证码对象
     */
    public static CaptchaData generateData() throws Exception
    {
        CaptchaInfo captchaInfo = generateCaptchInfo();
        CaptchaData data = new CaptchaData();
        data.setId(captchaInfo.getId());
        data.setData(generateImg(captchaInfo.getQuestion()));

        return data;
    }

    /**
     * 获取验证码信息，超时的验证码会被清理
     *
     * @param id 验证码id
     * @return 验证码信息
     */
    public static CaptchaInfo getCaptchaInfo(String id)
    {
        CaptchaInfo captchaInfo = cache.getCache(id);
        if (captchaInfo == null)
            return null;

        // Age is compared in milliseconds: with the default 300 s, an entry created at t is
        // rejected once now minus t exceeds 300000, and it is removed so later lookups also fail.
        if (System.currentTimeMillis() - captchaInfo.getTime() > timeout * 1000L)
        {
            cache.remove(id);
            return null;
        }

        return captchaInfo;
    }

    /**
     * 验证码验证，验证失败时清理掉原始的验证码
     *
     * @param captchaInfo 验证码信息
     * @param answer 回答
     * @param clear 验证成功后，是否清理掉原始的验证码
     * @return true表示验证成功
     */
    public static boolean check(CaptchaInfo captchaInfo, String answer, boolean clear)
    {
        if (captchaInfo == null)
            return false;

        // An empty answer returns false without removing the entry, so the client can still answer
        // it.
        if (StringUtils.isEmpty(answer))
            return false;

        if (captchaInfo.getQuestion().validate(answer))
        {
            if (clear)
                cache.remove(captchaInfo.getId());
            return true;
        }

        // A wrong answer discards the captcha, so each captcha allows only one wrong guess.
        cache.remove(captchaInfo.getId());
        return false;
    }

    /**
     * 验证码验证，验证成功后清理掉原始的验证码
     *
     * @param captchaInfo 验证码信息
     * @param answer 回答
     * @return true表示验证成功
     */
    public static boolean check(CaptchaInfo captchaInfo, String answer)
    {
        return check(captchaInfo, answer, true);
    }

    /**
     * 验证码是否已经超时
     *
     * @param id 验证码id
     * @return true表示超时
     */
    public static boolean isTimeout(String id)
    {
        // A missing id and an expired id both count as timed out, and the lookup also evicts an
        // expired entry.
        return getCaptchaInfo(id) == null;
    }

    /**
     * 根据验证码id验证
     *
     * @param id     验证码id
     * @param answer 回答
     * @param clear 验证成功后，是否清理掉原始的验证码
     * @return true表示验证成功
     */
    public static boolean check(String id, String answer, boolean clear)
    {
        return check(getCaptchaInfo(id), answer, clear);
    }

    /**
     * 根据验证码id验证，验证成功后清理掉原始的验证码
     *
     * @param id     验证码id
     * @param answer 回答
     * @return true表示验证成功
     */
    public static boolean check(String id, String answer)
    {
        return check(getCaptchaInfo(id), answer, true);
    }

    /**
     * 验证码验证，验证失败则报错，报错分为超时或验证码错误，由调用者处理
     *
     * @param id     验证码id
     * @param answer 回答
     * @param clear 验证成功后，是否清理掉原始的验证码
     */
    public static void checkAndThrowable(String id, String answer, boolean clear)
    {
        CaptchaInfo captchaInfo = getCaptchaInfo(id);
        // Null means missing or expired and is reported as 3012; only a live captcha with a wrong
        // or empty answer gives 3013.
        if (captchaInfo == null)
            throw new ApiException(3012, "cyan.captcha.timeout");

        if (!check(captchaInfo, answer, clear))
            throw new ApiException(3013, "cyan.captcha.error");
    }

    /**
     * 验证码验证，验证失败则报错，报错分为超时或验证码错误，由调用者处理，验证成功后清理掉原始的验证码
     *
     * @param id     验证码id
     * @param answer 回答
     */
    public static void checkAndThrowable(String id, String answer)
    {
        checkAndThrowable(id, answer, true);
    }
}
