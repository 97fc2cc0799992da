// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the response content type of a service method or page.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentType
{
    String value() default "";
}
