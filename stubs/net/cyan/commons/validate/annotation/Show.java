// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The name of a field as shown in validation messages.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Show
{
    String value();
}
