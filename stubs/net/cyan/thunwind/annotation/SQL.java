// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a DAO method run as the given SQL query.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SQL
{
    String value() default "";
}
