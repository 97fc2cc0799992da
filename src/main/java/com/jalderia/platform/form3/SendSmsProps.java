package com.jalderia.platform.form3;

/**
 * 手机验证码输入的属性
 */
public class SendSmsProps extends InputProps
{
}
