// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The greatest length of a text value.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MaxLen
{
    int value();
}
