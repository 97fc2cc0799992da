// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.ValidateType;

/**
 * Marks a page class or method as a web service, with its url(s), accepted http method and validation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Service
{
    String[] url() default {};

    HttpMethod method() default HttpMethod.all;

    ValidateType validateType() default ValidateType.none;
}
