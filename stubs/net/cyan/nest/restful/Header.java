// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a client field sent as a request header.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Header
{
    /**
     * Header name.
     */
    String name() default "";
}
