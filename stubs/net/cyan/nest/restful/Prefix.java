// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Gives the path prefix put before the paths of calls (on a client class or a single call).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Prefix
{
    /**
     * The prefix; empty means none.
     */
    String value() default "";
}
