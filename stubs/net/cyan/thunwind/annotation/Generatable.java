// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a key field whose value is generated, with the given length and generator name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Generatable
{
    int length() default 0;

    String name() default "";
}
