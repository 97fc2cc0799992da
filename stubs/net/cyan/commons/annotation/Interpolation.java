// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose string values may contain interpolated expressions.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Interpolation
{
}
