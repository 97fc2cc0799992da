// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that checks the named field; a non-null result means the check failed.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldValidator
{
    String value();
}
