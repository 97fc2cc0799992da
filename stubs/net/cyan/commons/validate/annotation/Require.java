// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.validate.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The value must be given.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Require
{
}
