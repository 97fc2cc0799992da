// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A regular expression the text value must match, with the message key shown otherwise.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Pattern
{
    String value();

    String message() default "";
}
