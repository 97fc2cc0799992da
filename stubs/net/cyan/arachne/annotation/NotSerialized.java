// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a page property that is not sent to or read from the client.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NotSerialized
{
}
