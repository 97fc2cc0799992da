// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field (static or instance) that the container fills with a bean; an optional value names the bean.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject
{
    /**
     * Name of the bean to inject; empty means look the bean up by the field type.
     */
    String value() default "";
}
