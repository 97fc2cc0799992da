// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The name under which a method parameter is bound.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamName
{
    String value();
}
