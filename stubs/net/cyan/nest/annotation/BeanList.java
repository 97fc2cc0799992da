// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a List or Map field that receives every bean of the element type (a Map is keyed by bean name).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BeanList
{
}
