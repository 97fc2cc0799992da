// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Maps a named result of a service method to the page it forwards to.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Forward
{
    String name() default "";

    String page() default "";
}
