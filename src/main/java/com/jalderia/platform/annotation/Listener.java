package com.jalderia.platform.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标识监听器的注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Listener
{
    /**
     * 注解的值
     *
     * @return 注解的值
     */
    String value() default "";
}
