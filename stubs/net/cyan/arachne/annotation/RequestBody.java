// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a parameter read from (or written to) the request body; value names the body field.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestBody
{
    String value() default "";
}
