/*
 * Supplies the interface user id of the current request to fields or methods marked with
 * InterfaceUserId. parse returns this same factory for every annotation. getValue looks up the
 * servlet request in the container, runs the interface check, and then reads the id stored under
 * the request attribute NAME.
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

public class InterfaceUserIdFactory implements InjectAnnotationParser<InterfaceUserId>, ValueFactory
{
    static final String NAME = "interface_userId";

    public ValueFactory parse(InterfaceUserId annotation)
    {
        return this;
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);

        // A NoErrorException from the check is swallowed and leaves the value null, so such a
        // request injects null instead of failing; other exceptions propagate.
        Integer userId = null;
        try
        {
            userId = getUserId(request);
        }
        catch (NoErrorException e)
        {
            //忽略
        }

        if (userId != null)
            Tools.log("get interface userId：" + userId);

        return userId;
    }

    public static Integer getUserId(HttpServletRequest request) throws Exception
    {
        InterfaceUserCheck.check(request);
        return getUserId0(request);
    }

    public static Integer getUserId0(HttpServletRequest request)
    {
        return (Integer) request.getAttribute(NAME);
    }
}
