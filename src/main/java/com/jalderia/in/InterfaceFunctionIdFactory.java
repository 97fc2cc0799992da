/*
 * Supplies the value for fields or methods marked InterfaceFunctionId, and parse returns this same
 * instance for every annotation. getValue fetches the current HttpServletRequest from the
 * container and runs InterfaceUserCheck.check on it. It then reads the function id from a request
 * attribute.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * InterfaceFunctionId注解的实现，注入功能Id
 */
public class InterfaceFunctionIdFactory implements InjectAnnotationParser<InterfaceFunctionId>, ValueFactory
{
    /**
     * Request attribute key from which the function id is read.
     */
    static final String NAME = "interface_functionId";

    public ValueFactory parse(InterfaceFunctionId annotation)
    {
        return this;
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);

        Integer functionId = null;

        // A NoErrorException from the check is swallowed, so null is injected; other exceptions
        // propagate.
        try
        {
            functionId = getFunctionId(request);
        }
        catch(NoErrorException e)
        {
        }

        if(functionId != null)
            Tools.log("get interface functionId：" + functionId);

        return functionId;
    }

    /**
     * The check always runs before the attribute is read.
     */
    public static Integer getFunctionId(HttpServletRequest request) throws Exception
    {
        InterfaceUserCheck.check(request);

        return getFunctionId0(request);
    }

    /**
     * Reads the attribute without running the check; the result is null when nothing was stored.
     */
    public static Integer getFunctionId0(HttpServletRequest request)
    {
        return (Integer) request.getAttribute(NAME);
    }
}
