// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a many-to-many relation field kept in the given join table.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToMany
{
    String table() default "";
}
