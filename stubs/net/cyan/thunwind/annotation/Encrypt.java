// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field whose column value is stored encrypted.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Encrypt
{
}
