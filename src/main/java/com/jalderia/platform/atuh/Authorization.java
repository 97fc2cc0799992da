/*
 * Marks a class as an authorization type and gives the name it is registered under. Runtime
 * retention lets JwtApiTokenGenerator read the name by reflection when it issues a token, and
 * JwtApiToken looks the bean up by that same name when it rebuilds the object.
 */
package com.jalderia.platform.atuh;

import com.jalderia.webapi.AuthorizationInjector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.cyan.commons.annotation.Interpolation;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.InjectAnnotation;

/**
 * 标记AuthorizationObj的实现类，value为认证对象的名称，按此名称注册及获取对应的Bean
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Bean(implementFor = AuthorizationObj.class,name = "${{value}}")
@InjectAnnotation(AuthorizationInjector.class)
@Interpolation
public @interface Authorization
{
    String value() default "";
}
