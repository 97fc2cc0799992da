// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class as a persistent entity mapped to a table with the given key columns.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity
{
    String table() default "";

    String[] keys() default {};
}
