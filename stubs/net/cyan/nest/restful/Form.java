// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a call whose request body is sent as a form instead of JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Form
{
}
