// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an abstract client method as a remote restful call.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Call
{
    /**
     * Path of the call, relative to the client prefix; may hold {name} or [name] placeholders.
     */
    String path() default "";

    /**
     * HTTP method of the call.
     */
    HttpMethod method() default HttpMethod.GET;
}
