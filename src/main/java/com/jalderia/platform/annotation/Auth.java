package com.jalderia.platform.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用来标记分权访问的Service
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Auth
{
    /**
     * 分权的url
     *
     * @return 分权的url
     */
    String url() default "";

    /**
     * 权限代码
     *
     * @return 权限代码
     */
    String authCode() default "";

    /**
     * 权限名称
     *
     * @return 权限名称
     */
    String authName() default "";

    /**
     * 方法名称
     *
     * @return 方法名称
     */
    String methodName() default "";
}
