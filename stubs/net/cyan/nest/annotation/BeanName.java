// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a String field that receives the name under which the bean was registered.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BeanName
{
}
