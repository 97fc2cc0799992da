/*
 * Supplies the value for members annotated InterfaceDeptId. parse returns this same object as the
 * factory. getValue takes the current request from the container, runs the interface user check,
 * and then reads the department id that the check left under the request attribute NAME. A check
 * that fails with NoErrorException yields null rather than an error, while getDeptId0 reads the
 * attribute without running the check.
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
 * InterfaceDeptId注解的实现，注入当前接口用户所属的部门id
 */
public class InterfaceDeptIdFactory implements InjectAnnotationParser<InterfaceDeptId>, ValueFactory
{
    /**
     * Request attribute key under which the checked user's department id is stored.
     */
    static final String NAME = "interface_deptId";

    /**
     * The annotation carries nothing used here, so one shared instance serves every annotated
     * member.
     */
    public ValueFactory parse(InterfaceDeptId annotation)
    {
        return this;
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        HttpServletRequest request = (HttpServletRequest) container.get(HttpServletRequest.class);

        // Stays null when the check throws NoErrorException, so null is injected instead of the
        // injection failing; any other exception propagates.
        Integer deptId = null;

        try
        {
            deptId = getDeptId(request);
        }
        catch (NoErrorException e)
        {
            //忽略
        }

        // Only an id that was found is logged.
        if (deptId != null)
            Tools.log("get interface deptId：" + deptId);

        return deptId;
    }

    /**
     * Runs the user check first, which fills the attribute that getDeptId0 reads.
     */
    public static Integer getDeptId(HttpServletRequest request) throws Exception
    {
        InterfaceUserCheck.check(request);

        return getDeptId0(request);
    }

    /**
     * Returns null if the check has not run on this request or stored no id; the cast assumes an
     * Integer was stored under NAME.
     */
    public static Integer getDeptId0(HttpServletRequest request)
    {
        return (Integer) request.getAttribute(NAME);
    }
}
