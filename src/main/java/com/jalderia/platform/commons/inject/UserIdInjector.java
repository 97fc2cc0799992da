/*
 * Injects the current user's id for @UserId. The parser returns itself as one stateless factory
 * for every annotation. Each lookup fetches UserOnlineInfo from the bean container and yields null
 * when none is available.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.login.UserOnlineInfo;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * UserId的注解解析器，实现UserId的注入
 *
 */
public class UserIdInjector implements InjectAnnotationParser<UserId>, ValueFactory
{
    public ValueFactory parse(UserId userId)
    {
        return this;
    }

    public Object getValue(Type fieldType, BeanContainer container, Object bean, Type beanType, String beanName,
                           Member member) throws Exception
    {
        // Looked up again on every injection, so the id always belongs to the user current at that
        // moment.
        UserOnlineInfo userOnlineInfo = container.get(UserOnlineInfo.class);

        return userOnlineInfo == null ? null : userOnlineInfo.getUserId();
    }
}
