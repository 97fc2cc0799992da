// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a DAO method that loads an entity by the given fields.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface GetByField
{
    String[] value() default {};
}
