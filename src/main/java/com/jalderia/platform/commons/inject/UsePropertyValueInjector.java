/*
 * Turns a @UserPropertyValue annotation into a value factory that reads a named property of the
 * current online user. The property is converted to the target type, with the annotation's default
 * as the fallback. The user comes from one statically injected Provider<UserOnlineInfo>, shared by
 * every factory this class produces. A Provider target defers the lookup to each get(); otherwise
 * the property is read once at injection. With no online user, both paths yield null.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.UserPropertyValue;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;
import net.cyan.nest.annotation.Inject;

public class UsePropertyValueInjector implements InjectAnnotationParser<UserPropertyValue>
{
    /**
     * Static and read only when a value is requested, so it must be injected before any factory
     * made here is used.
     */
    @Inject
    private static Provider<UserOnlineInfo> userOnlineInfoProvider;

    public ValueFactory parse(UserPropertyValue configValue)
    {
        final String name = configValue.name();
        final String defaultValue = configValue.defaultValue();

        return new ValueFactory()
        {
            public Object getValue(Type fieldType, BeanContainer container,
                                   Object bean, Type beanType, String beanName, Member member) throws Exception
            {
                Class c = BeanUtils.toClass(fieldType);
                if (c == Provider.class)
                {
                    final Class realType = BeanUtils.toClass(BeanUtils.getRealType(Provider.class, "T", fieldType));

                    return new Provider()
                    {
                        public Object get()
                        {
                            try
                            {
                                UserOnlineInfo onlineInfo = userOnlineInfoProvider.get();
                                // With no logged-in user the result is null; the default value is
                                // not applied.
                                if (onlineInfo == null)
                                    return null;

                                return onlineInfo.getProperty(name, realType, defaultValue);
                            } catch (Exception ex)
                            {
                                Tools.wrapException(ex);
                                return null;
                            }
                        }
                    };
                } else
                {
                    // Read once, at injection time, from whatever user is current then.
                    UserOnlineInfo userOnlineInfo = userOnlineInfoProvider.get();
                    if (userOnlineInfo != null)
                        return userOnlineInfo.getProperty(name, c, defaultValue);
                }
                // Reached only when no user is online, so the default value does not apply here
                // either.
                return null;
            }
        };
    }
}
