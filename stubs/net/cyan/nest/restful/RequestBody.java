// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a call argument sent in the request body, as a named field or as the whole body.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestBody
{
    /**
     * Field name in the body; empty means the argument is the whole body.
     */
    String value() default "";
}
