// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes the database column of a field: its SQL type, default value and nullability.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnDescription
{
    String type() default "";

    String defaultValue() default "";

    boolean nullable() default true;
}
