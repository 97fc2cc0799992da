// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service method whose result is sent as plain text.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PlainText
{
}
