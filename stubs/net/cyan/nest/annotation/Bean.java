// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Registers a class (or an annotation type that names beans) with the container.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Bean
{
    /**
     * Bean name; empty means an unnamed bean. May hold placeholders such as "${{value}}".
     */
    String name() default "";

    /**
     * Bean scope, e.g. "singleton"; empty means the container default.
     */
    String scope() default "";

    /**
     * The type this bean is registered for; Object means the class itself.
     */
    Class<?> implementFor() default Object.class;
}
