// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Query condition: the named column is like the field's value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Like
{
    /** The field (path) the condition applies to; empty means the annotated field's own name. */
    String value() default "";
}
