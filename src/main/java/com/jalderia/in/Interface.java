/*
 * Runtime annotation for methods and types that carries Accept("*") and a JSON ContentType as
 * meta-annotations. Its wrap and wrapName settings describe whether simple outputs get an extra
 * keyed object around them.
 */
package com.jalderia.in;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.cyan.arachne.annotation.Accept;
import net.cyan.arachne.annotation.ContentType;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
@Accept("*")
@ContentType("application/json")
public @interface Interface
{
    /**
     * 如果输出的类型为String或基本数据类型，是否在加一层{"interface":xxxxx}}
     */
    public boolean wrap() default true;

    /**
     * 包在interface里面的key是什么，空表示interface
     * @return wrap的key
     */
    public String wrapName() default "";
}
