/*
 * Supplies the value for members annotated InterfaceDeptIds. It takes the current request from the
 * container and asks InterfaceUserCheck for the department ids within the interface user's data
 * range.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.NoErrorException;

import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * InterfaceDeptIds注解的实现，注入当前接口用户在所调用功能上的数据范围内的部门id，null表示所有部门
 */
public class InterfaceDeptIdsFactory implements InjectAnnotationParser<InterfaceDeptIds>, ValueFactory
{
    /**
     * Returns itself, so one object both parses the annotation and produces the values.
     */
    public ValueFactory parse(InterfaceDeptIds annotation)
    {
        return this;
    }

    /**
     * A request that does not pass the interface check gets an empty list, never null, because
     * null means all departments.
     */
    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);

        try
        {
            return InterfaceUserCheck.getDeptIds(request);
        }
        catch (NoErrorException e)
        {
            // Collections.emptyList is immutable and shared, so code that receives it must not add
            // to it.
            return Collections.emptyList();
        }
    }
}
