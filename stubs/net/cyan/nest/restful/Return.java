// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the response field whose value the call returns.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Return
{
    /**
     * Response field name.
     */
    String value() default "";
}
