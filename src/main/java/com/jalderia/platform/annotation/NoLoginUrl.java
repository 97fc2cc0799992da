package com.jalderia.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不需要登录的URL，按照URL匹配，而不是按照调用方法匹配
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Repeatable(NoLoginUrls.class)
public @interface NoLoginUrl
{
    /**
     * 地址路径
     *
     * @return 地址路径
     */
    String[] value();
}
