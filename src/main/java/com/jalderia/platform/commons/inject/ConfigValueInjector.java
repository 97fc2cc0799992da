/*
 * Turns a @ConfigValue annotation into a value factory that reads a named configuration entry
 * through Tools.getConfig. The entry is converted to the injection point's type, and the
 * annotation's default is used as the fallback. When the target is declared as Provider, the
 * lookup is deferred and runs again on each get() call, typed by the Provider's type argument.
 */
package com.jalderia.platform.commons.inject;

import com.jalderia.platform.annotation.ConfigValue;
import com.jalderia.platform.commons.Tools;

import java.lang.reflect.Member;
import java.lang.reflect.Type;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.Provider;
import net.cyan.nest.BeanContainer;
import net.cyan.nest.InjectAnnotationParser;
import net.cyan.nest.ValueFactory;

/**
 * ConfigValue的注解解析器，实现ConfigValue的注入
 *
 */
public class ConfigValueInjector implements InjectAnnotationParser<ConfigValue>
{
    public ValueFactory parse(ConfigValue configValue)
    {
        final String name = configValue.name();
        final String defaultValue = configValue.defaultValue();

        return new ValueFactory()
        {
            public Object getValue(Type fieldType, BeanContainer container,
                                   Object bean, Type beanType, String beanName, Member member) throws Exception
            {
                Class c = BeanUtils.toClass(fieldType);
                // A Provider target gets a lazy wrapper instead of a value, so the configuration
                // is read at each get() rather than once at injection.
                if (c == Provider.class)
                {
                    // Resolves T of Provider<T> from the declared generic type; for example,
                    // Provider<Integer> gives Integer.
                    final Class realType = BeanUtils.toClass(BeanUtils.getRealType(Provider.class, "T", fieldType));

                    return new Provider()
                    {
                        public Object get()
                        {
                            try
                            {
                                return Tools.getConfig(name, realType, defaultValue);
                            } catch (Exception ex)
                            {
                                // get() declares no checked exceptions, so failures are handed to
                                // Tools.wrapException, and the null after it only satisfies the
                                // compiler.
                                Tools.wrapException(ex);
                                return null;
                            }
                        }
                    };
                } else
                    return Tools.getConfig(name, c, defaultValue);
            }
        };
    }
}
