// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the default service method of a page, or names it on the page class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Default
{
    String value() default "";
}
