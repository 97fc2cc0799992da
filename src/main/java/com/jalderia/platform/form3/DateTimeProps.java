package com.jalderia.platform.form3;

/**
 * TODO
 */
public class DateTimeProps
{
}
