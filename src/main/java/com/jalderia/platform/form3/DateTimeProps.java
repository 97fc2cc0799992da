package com.jalderia.platform.form3;

/**
 * 日期时间输入的属性
 */
public class DateTimeProps extends InputProps
{
}
