package com.jalderia.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标记读取用户属性值的数据成员
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface UserPropertyValue
{
    /**
     * 属性名称
     *
     * @return 属性名称
     */
    String name();

    /**
     * 默认值，属性未设置的话就默认使用这个值
     *
     * @return 默认值
     */
    String defaultValue() default "";
}
