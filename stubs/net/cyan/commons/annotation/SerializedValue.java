// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The value stored for an enum constant instead of its name or ordinal.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedValue
{
    String value();
}
