// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The message key shown when a validation fails.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Warning
{
    String value();
}
