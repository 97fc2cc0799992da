// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a to-one relation field joined by the given columns.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ToOne
{
    String[] value() default {};
}
