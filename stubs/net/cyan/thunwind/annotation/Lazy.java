// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells whether a relation field is loaded lazily.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Lazy
{
    boolean value() default true;
}
