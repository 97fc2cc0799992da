// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the default implementation class the container uses for an interface or abstract class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ImplementedBy
{
    /**
     * The implementing class.
     */
    Class<?> value();
}
