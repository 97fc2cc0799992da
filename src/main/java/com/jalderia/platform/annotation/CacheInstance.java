package com.jalderia.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表明缓存对象的名称
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheInstance
{
    /**
     * 缓存对象名称
     *
     * @return 缓存对象名称
     */
    String value();
}
