// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The value must not be less than that of the named field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LargerEqual
{
    String value();
}
