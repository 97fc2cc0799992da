package com.jalderia.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来标记读取配置值的数据成员
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ConfigValue {
    /**
     * 配置参数名称
     *
     * @return 配置参数名称
     */
    String name();

    /**
     * 默认值，如果不存在当前配置参数，就使用这个值
     *
     * @return 默认值
     */
    String defaultValue() default "";
}
