// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that supplies the options of select fields; field names them, text and value name the option properties.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Select
{
    String[] field() default {};

    String text() default "";

    String value() default "";
}
