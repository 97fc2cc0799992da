package com.jalderia.platform.form3;

/**
 * 定位输入的属性
 */
public class LocationInputProps extends InputProps
{
}
