/*
 * Holds one generated captcha question with a random id and its creation time, the value that
 * CaptchaUtils stores in its cache.
 */
package com.jalderia.webapi;

import com.jalderia.platform.commons.Tools;

import java.io.Serializable;

import net.cyan.captcha.CaptchaQuestion;

/**
 * 验证码信息
 *
 */
public class CaptchaInfo implements Serializable
{
    private static final long serialVersionUID = 8171271685095692256L;

    private String id;

    private CaptchaQuestion question;

    private long time;

    public CaptchaInfo(CaptchaQuestion question)
    {
        this.question = question;
        // The creation time lets CaptchaUtils.getCaptchaInfo expire entries itself, apart from any
        // expiry the cache applies.
        this.time = System.currentTimeMillis();
        this.id = Tools.getUUID();
    }

    public String getId()
    {
        return id;
    }

    public CaptchaQuestion getQuestion()
    {
        return question;
    }

    public long getTime()
    {
        return time;
    }
}
