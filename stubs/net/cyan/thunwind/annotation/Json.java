// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field stored as JSON, optionally serialized as the given type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Json
{
    Class<?> serializeType() default Object.class;
}
