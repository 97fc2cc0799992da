/*
 * Injects the current request's authorization object into a field or parameter when the object
 * fits the declared type. Otherwise, including when there is no authorization, it injects null.
 */
package com.jalderia.webapi;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.BeanUtils;
import net.cyan.nest.BeanContainer;
import net.cyan.nest.ValueFactory;

/**
 * 授权信息注入值的获取类
 *
 */
public class AuthorizationInjector implements ValueFactory
{
    @Override
    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName, Member member) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);
        Object authorization = WebApiUtils.getAuthorization(request);
        if (authorization != null)
        {
            Class c = BeanUtils.toClass(fieldType);
            // A field declared as UserAuth accepts an InUserAuth object; a field of an unrelated
            // type gets null rather than a failed cast.
            if (c.isInstance(authorization))
                return authorization;
        }

        return null;
    }
}
