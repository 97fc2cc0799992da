// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose instances the container may create and inject.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Injectable
{
    /**
     * Whether the container keeps one shared instance.
     */
    boolean singleton() default false;
}
