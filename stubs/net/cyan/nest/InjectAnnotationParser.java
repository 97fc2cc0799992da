// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

import java.lang.annotation.Annotation;

/**
 * Turns an injection annotation found on a member into the value factory that fills that member.
 *
 * @param <A> the annotation type handled
 */
public interface InjectAnnotationParser<A extends Annotation>
{
    /**
     * Returns the factory for members carrying the given annotation.
     *
     * @param annotation the annotation found on the member
     * @return the factory producing the injected values
     */
    ValueFactory parse(A annotation);
}
