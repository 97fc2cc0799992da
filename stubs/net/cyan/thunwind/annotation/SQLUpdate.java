// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a DAO method run as the given SQL update statement.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SQLUpdate
{
    String value() default "";
}
