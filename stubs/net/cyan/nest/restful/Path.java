// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a call argument substituted into a placeholder of the call path.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Path
{
    /**
     * Placeholder name.
     */
    String value() default "";
}
