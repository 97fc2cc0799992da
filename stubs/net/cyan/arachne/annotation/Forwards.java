// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Groups several forwards on one service method.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Forwards
{
    Forward[] value() default {};
}
