/*
 * Supplies the value for fields or methods marked InterfaceLoginName, and parse returns this same
 * instance for every annotation. getValue takes the current request from the container and runs
 * InterfaceUserCheck.check. It returns the login name stored in a request attribute, or null when
 * the check fails with a NoErrorException.
 */
package com.jalderia.in;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import net.cyan.commons.util.StringUtils;
import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * InterfaceLoginName的实现，注入用户登录名
 */
public class InterfaceLoginNameFactory implements InjectAnnotationParser<InterfaceLoginName>, ValueFactory
{
    /**
     * Request attribute key that holds the login name.
     */
    static final String NAME = "interface_loginName";

    public ValueFactory parse(InterfaceLoginName annotation)
    {
        return this;
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);

        String loginName = null;

        try
        {
            loginName = getLoginName(request);
        }
        catch(NoErrorException e)
        {
            //忽略
        }

        // Logs only a non-empty name; the value, possibly null, is still returned.
        if(!StringUtils.isEmpty(loginName))
            Tools.log("get interface loginName：" + loginName);

        return loginName;
    }

    /**
     * The check always runs before the attribute is read.
     */
    public static String getLoginName(HttpServletRequest request) throws Exception
    {
        InterfaceUserCheck.check(request);

        return getUserName0(request);
    }

    /**
     * Reads the attribute without the check; the result is null when it was never set.
     */
    public static String getUserName0(HttpServletRequest request)
    {
        return (String) request.getAttribute(NAME);
    }
}
