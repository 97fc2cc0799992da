// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gives the column a collection relation field is ordered by.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OrderBy
{
    String column() default "";
}
