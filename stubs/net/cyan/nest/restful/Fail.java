// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the response fields that carry an error code and message.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Fail
{
    /**
     * Response field holding the error code.
     */
    String code() default "";

    /**
     * Response field holding the error message.
     */
    String message() default "";
}
