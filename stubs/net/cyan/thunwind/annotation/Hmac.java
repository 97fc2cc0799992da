// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field, or the getter of a signature property, whose value is an HMAC signature of the
 * given fields; with autoVerify the signature is checked when the entity is loaded.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Hmac
{
    String[] fields() default {};

    boolean autoVerify() default false;
}
