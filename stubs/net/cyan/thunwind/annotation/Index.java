// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Declares an index on a field, or on the given columns.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index
{
    String[] columns() default {};
}
