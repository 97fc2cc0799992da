// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a call argument or a client field sent as a request parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Param
{
    /**
     * Parameter name; empty means the field name.
     */
    String value() default "";
}
