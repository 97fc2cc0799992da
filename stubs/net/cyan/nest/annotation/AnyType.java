// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an interface whose beans may be of any implementing type, chosen at injection time.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AnyType
{
}
