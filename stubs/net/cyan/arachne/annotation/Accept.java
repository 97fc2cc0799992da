// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the request content types a service method or page accepts.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Accept
{
    String value() default "";
}
