// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value that is sent to the client as JSON; serializeType names the type to serialize it as.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Json
{
    Class<?> serializeType() default Object.class;
}
