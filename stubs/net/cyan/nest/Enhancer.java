// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperCall;
import net.bytebuddy.implementation.bind.annotation.This;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;
import net.cyan.commons.transaction.TransactionMode;
import net.cyan.commons.transaction.Transactional;
import net.cyan.thunwind.PersistenceManager;
import net.cyan.thunwind.dao.DaoMethods;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * Builds, with ByteBuddy, the run-time subclass of an abstract class (its abstract DAO methods run their
 * query annotations) or of a class with {@link Transactional} methods (they run in a transaction).
 */
public final class Enhancer
{
    private static final Map<Class<?>, Class<?>> IMPLEMENTED = new ConcurrentHashMap<Class<?>, Class<?>>();

    private Enhancer()
    {
    }

    /**
     * The class to instantiate for the type: the type itself when nothing is to be added.
     */
    public static Class<?> implement(Class<?> type)
    {
        Class<?> impl = IMPLEMENTED.get(type);
        if (impl == null)
        {
            synchronized (IMPLEMENTED)
            {
                impl = IMPLEMENTED.get(type);
                if (impl == null)
                {
                    impl = needsSubclass(type) ? subclass(type) : type;
                    IMPLEMENTED.put(type, impl);
                }
            }
        }
        return impl;
    }

    private static boolean needsSubclass(Class<?> type)
    {
        if (Modifier.isFinal(type.getModifiers()) || type.isInterface())
            return false;
        if (Modifier.isAbstract(type.getModifiers()))
            return true;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            if (c.isAnnotationPresent(Transactional.class))
                return true;
            for (Method m : c.getDeclaredMethods())
            {
                if (m.isAnnotationPresent(Transactional.class))
                    return true;
            }
        }
        return false;
    }

    private static Class<?> subclass(Class<?> type)
    {
        ElementMatcher.Junction<MethodDescription> transactional =
                ElementMatchers.not(ElementMatchers.isAbstract())
                        .and(ElementMatchers.isAnnotatedWith(Transactional.class)
                                .or(ElementMatchers.isPublic().and(ElementMatchers.isDeclaredBy(
                                        ElementMatchers.isAnnotatedWith(Transactional.class)))));
        try
        {
            return new ByteBuddy()
                    .subclass(type)
                    .name(type.getName() + "$$Nest")
                    .method(ElementMatchers.isAbstract())
                    .intercept(MethodDelegation.to(AbstractInterceptor.class))
                    .method(transactional)
                    .intercept(MethodDelegation.to(TransactionInterceptor.class))
                    .make()
                    .load(type.getClassLoader(),
                            ClassLoadingStrategy.UsingLookup.of(MethodHandles.privateLookupIn(type, MethodHandles.lookup())))
                    .getLoaded();
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException("cannot subclass " + type.getName(), ex);
        }
    }

    private static TransactionMode modeOf(Method method)
    {
        Transactional t = method.getAnnotation(Transactional.class);
        if (t == null)
            t = method.getDeclaringClass().getAnnotation(Transactional.class);
        return t == null ? TransactionMode.none : t.mode();
    }

    /**
     * Runs an abstract method: a DAO method by its query annotation.
     */
    public static final class AbstractInterceptor
    {
        private AbstractInterceptor()
        {
        }

        @RuntimeType
        public static Object intercept(@This final Object self, @Origin final Method method,
                                       @AllArguments final Object[] args) throws Exception
        {
            if (net.cyan.nest.restful.RestCalls.isCall(method))
                return net.cyan.nest.restful.RestCalls.call(self, method, args);
            if (!(self instanceof GeneralDao))
                throw new AbstractMethodError(method.toString());
            Callable<Object> call = new Callable<Object>()
            {
                public Object call() throws Exception
                {
                    return DaoMethods.invoke((GeneralDao) self, method, args);
                }
            };
            TransactionMode mode = modeOf(method);
            return mode == TransactionMode.none ? call.call() : PersistenceManager.getManager("").transaction(mode, call);
        }
    }

    /**
     * Runs a transactional method in the transaction its mode asks for.
     */
    public static final class TransactionInterceptor
    {
        private TransactionInterceptor()
        {
        }

        @RuntimeType
        public static Object intercept(@SuperCall Callable<Object> zuper, @Origin Method method) throws Exception
        {
            return PersistenceManager.getManager("").transaction(modeOf(method), zuper);
        }
    }
}
