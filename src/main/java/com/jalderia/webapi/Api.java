package com.jalderia.webapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.cyan.arachne.annotation.Accept;
import net.cyan.arachne.annotation.ContentType;

/**
 * 标识某个Controller或者某个方法是一个API接口
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Accept("*")
@ContentType("application/json")
public @interface Api
{
    /**
     * 是否使用ResponseResult进行包装
     * @return 是否使用ResponseResult进行包装
     */
    boolean wrap() default true;
}
