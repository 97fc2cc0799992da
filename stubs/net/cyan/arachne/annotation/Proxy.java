// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service method that proxies the request to a resource it returns.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Proxy
{
}
