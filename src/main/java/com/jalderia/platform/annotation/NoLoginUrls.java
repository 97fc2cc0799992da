package com.jalderia.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NoLoginUrl的容器注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoLoginUrls
{
    /**
     * 包含的NoLoginUrl注解
     *
     * @return 包含的NoLoginUrl注解
     */
    NoLoginUrl[] value();
}
