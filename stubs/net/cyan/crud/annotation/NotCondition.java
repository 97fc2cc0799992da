// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a crud field that takes no part in the query conditions.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NotCondition
{
}
