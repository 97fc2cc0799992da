/*
 * Injects the current request's menu id into fields marked with MenuId. One instance acts as both
 * parser and factory, because the annotation carries no settings.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.MenuId;
import com.jalderia.platform.menu.MenuItem;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * MenuId的注解解析器，注入请求所在的菜单的id（参数menuId$），没有时为null
 */
public class MenuIdInjector implements InjectAnnotationParser<MenuId>, ValueFactory
{
    public ValueFactory parse(MenuId menuId)
    {
        return this;
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        // The request is fetched from the container on every injection, so the value follows the
        // request being served.
        return MenuItem.getMenuId((HttpServletRequest) container.get(HttpServletRequest.class));
    }
}
