// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

/**
 * Produces the value the container injects into one field or method of a bean.
 */
public interface ValueFactory
{
    /**
     * Returns the value to inject.
     *
     * @param fieldType declared type of the field (or method parameter) being filled
     * @param container the container doing the injection
     * @param bean      the bean being injected, null for a static member
     * @param beanType  type of the bean
     * @param beanName  name of the bean, may be null
     * @param member    the field or method being filled
     * @return the value to inject
     * @throws Exception if the value cannot be produced
     */
    Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                    Member member) throws Exception;
}
