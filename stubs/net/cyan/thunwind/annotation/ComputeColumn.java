// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field whose value is computed by an expression instead of being stored.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ComputeColumn
{
    String value() default "";
}
