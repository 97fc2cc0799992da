// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a one-to-many relation field joined by the given columns.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany
{
    String[] value() default {};
}
