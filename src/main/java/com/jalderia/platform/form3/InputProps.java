package com.jalderia.platform.form3;

/**
 * 输入组件的通用属性
 */
public class InputProps extends ValueProps
{
}
