// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.cyan.nest.ValueFactory;

/**
 * Placed on an annotation type: fields carrying that annotation are filled by the given value factory.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectAnnotation
{
    /**
     * The factory class that produces the injected values.
     */
    Class<? extends ValueFactory> value();
}
