// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Identity marker of the persistence layer.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Identity
{
}
