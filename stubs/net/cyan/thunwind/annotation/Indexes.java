// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Groups the indexes of an entity.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Indexes
{
    Index[] value() default {};
}
