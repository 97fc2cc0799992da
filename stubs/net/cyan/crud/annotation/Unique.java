// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Validation: the field's value is unique, optionally together with other fields.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique
{
    /** Other fields that make up the unique key together with this one. */
    String[] with() default {};
}
