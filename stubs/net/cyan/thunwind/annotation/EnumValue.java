// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gives the stored value of an enum constant, or the stored value type of an enum.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumValue
{
    String value() default "";

    Class<?> type() default Object.class;
}
