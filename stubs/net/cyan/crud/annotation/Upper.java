// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Query condition: the field's value is the upper bound of the named column.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Upper
{
    /** The field (path) the bound applies to; empty means the annotated field's own name. */
    String column() default "";
}
