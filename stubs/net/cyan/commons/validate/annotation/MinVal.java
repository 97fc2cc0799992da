// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The least allowed value (a literal, or an expression such as "sysdate").
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MinVal
{
    String value();
}
