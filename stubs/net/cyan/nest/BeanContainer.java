// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.BeanList;
import net.cyan.nest.annotation.BeanName;
import net.cyan.nest.annotation.ImplementedBy;
import net.cyan.nest.annotation.Inject;
import net.cyan.nest.annotation.InjectAnnotation;
import net.cyan.nest.annotation.Injectable;

/**
 * The injection container: holds the beans and resolves them by type. Beans are the classes marked with
 * {@link Bean} (directly or through an annotation marked with it) or {@link Injectable}; any other class is
 * created on demand. Abstract classes and classes with transactional methods are subclassed at run time
 * ({@link Enhancer}).
 */
public class BeanContainer
{
    private static final Logger LOGGER = Logger.getLogger(BeanContainer.class.getName());

    private static volatile BeanContainer container;

    /**
     * A registered bean class.
     */
    private static final class Reg
    {
        final Class<?> type;

        final Class<?> implementFor;

        final String name;

        final boolean singleton;

        Reg(Class<?> type, Class<?> implementFor, String name, boolean singleton)
        {
            this.type = type;
            this.implementFor = implementFor;
            this.name = name;
            this.singleton = singleton;
        }

        boolean fits(Class<?> wanted)
        {
            return wanted.isAssignableFrom(type) || wanted == implementFor;
        }
    }

    private static final ThreadLocal<Map<Class<?>, Object>> CREATING =
            ThreadLocal.withInitial(java.util.HashMap::new);

    private static final Map<Class<?>, java.util.Optional<Method>> FACTORIES =
            new ConcurrentHashMap<Class<?>, java.util.Optional<Method>>();

    private final List<Reg> regs = new ArrayList<Reg>();

    private final Map<Object, Object> singletons = new ConcurrentHashMap<Object, Object>();

    private final Map<Class<?>, InjectAnnotationParser<Annotation>> parsers =
            new ConcurrentHashMap<Class<?>, InjectAnnotationParser<Annotation>>();

    private final Map<Annotation, ValueFactory> factories = new ConcurrentHashMap<Annotation, ValueFactory>();

    /**
     * Returns the application's container (an empty one before the start).
     */
    public static BeanContainer getContainer()
    {
        if (container == null)
        {
            synchronized (BeanContainer.class)
            {
                if (container == null)
                    container = new BeanContainer();
            }
        }
        return container;
    }

    /**
     * Fills the container from the scanned classes: bean registrations, the injection annotation parsers, then
     * the static fields marked with {@link Inject}.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void init(Properties settings, List<Class<?>> classes)
    {
        BeanContainer c = new BeanContainer();
        for (Class<?> type : classes)
        {
            try
            {
                c.register(type);
                if (InjectAnnotationParser.class.isAssignableFrom(type) && !type.isInterface() &&
                        !Modifier.isAbstract(type.getModifiers()))
                {
                    Class<?> annotation = rawClass(typeArgument(type, InjectAnnotationParser.class, 0));
                    if (annotation != null && annotation.isAnnotation())
                        c.parsers.put(annotation, (InjectAnnotationParser<Annotation>) c.newInstance(type));
                }
            }
            catch (Throwable ex)
            {
                LOGGER.log(Level.WARNING, "bean class " + type.getName() + " not registered", ex);
            }
        }
        // classes the settings name as beans ("beans": class names), e.g. the message senders, which carry no
        // annotation of their own; each is a singleton
        // ("prototype.beans": the same, but a new instance per lookup, for beans that keep per-use state)
        boolean singleton = true;
        for (String name : settings == null ? new String[0] : (settings.getProperty("beans", "") + ",;," +
                settings.getProperty("prototype.beans", "")).split("[,\\s]+"))
        {
            try
            {
                if (name.equals(";"))
                    singleton = false;
                else if (!name.isEmpty())
                    c.regs.add(new Reg(Class.forName(name, true, Thread.currentThread().getContextClassLoader()),
                            Object.class, null, singleton));
            }
            catch (Throwable ex)
            {
                LOGGER.log(Level.WARNING, "bean class " + name + " not registered", ex);
            }
        }
        container = c;
        for (Class<?> type : classes)
        {
            try
            {
                c.injectStatic(type);
            }
            catch (Throwable ex)
            {
                LOGGER.log(Level.WARNING, "static injection of " + type.getName() + " failed", ex);
            }
        }
    }

    private void register(Class<?> type)
    {
        if (type.isAnnotation() || type.isInterface())
            return;
        Bean bean = type.getAnnotation(Bean.class);
        if (bean != null)
            regs.add(new Reg(type, bean.implementFor(), emptyToNull(bean.name()), "singleton".equals(bean.scope())));
        for (Annotation a : type.getAnnotations())
        {
            Bean meta = a.annotationType().getAnnotation(Bean.class);
            if (meta != null)
                regs.add(new Reg(type, meta.implementFor(), emptyToNull(interpolate(meta.name(), a)),
                        "singleton".equals(meta.scope())));
        }
        Injectable injectable = type.getAnnotation(Injectable.class);
        if (injectable != null && bean == null)
            regs.add(new Reg(type, Object.class, null, injectable.singleton()));
    }

    /**
     * Replaces "${{attr}}" in a bean name with the attribute of the annotation.
     */
    private static String interpolate(String name, Annotation a)
    {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i;
        while ((i = name.indexOf("${{", from)) >= 0)
        {
            int j = name.indexOf("}}", i);
            sb.append(name, from, i);
            try
            {
                sb.append(a.annotationType().getMethod(name.substring(i + 3, j)).invoke(a));
            }
            catch (Exception ex)
            {
                throw new IllegalStateException(ex);
            }
            from = j + 2;
        }
        return sb.append(name.substring(from)).toString();
    }

    /**
     * Returns the bean of the given type and name, or null if there is none. A type that no bean is named for
     * (a DAO asked for by the name of its database, a file service by its store) gives the bean of the type.
     */
    public <T> T get(Class<T> type, String name) throws Exception
    {
        if (name == null || name.isEmpty())
            return get(type);
        boolean named = false;
        for (Reg reg : regs)
        {
            if (name.equals(reg.name) && reg.fits(type))
                return type.cast(instance(reg));
            named |= reg.name != null && reg.fits(type);
        }
        // a named cache (@Inject("userStateCache") Cache, the cache page's name) is one shared instance per name
        if (type == net.cyan.commons.cache.Cache.class)
            return type.cast(NAMED_CACHES.computeIfAbsent(name, n -> new net.cyan.commons.cache.Cache<Object, Object>()));
        return named ? null : get(type);
    }

    private static final Map<String, Object> NAMED_CACHES = new ConcurrentHashMap<String, Object>();

    /**
     * Returns every bean that is of the given type.
     */
    public <T> List<T> getList(Class<T> type) throws Exception
    {
        List<T> list = new ArrayList<T>();
        for (Reg reg : regs)
        {
            if (reg.fits(type))
                list.add(type.cast(instance(reg)));
        }
        return list;
    }

    /**
     * Returns the beans of the given type by their names.
     */
    public <T> Map<String, T> getMap(Class<T> type) throws Exception
    {
        Map<String, T> map = new LinkedHashMap<String, T>();
        for (Reg reg : regs)
        {
            if (reg.fits(type))
                map.put(reg.name == null ? reg.type.getName() : reg.name, type.cast(instance(reg)));
        }
        return map;
    }

    /**
     * Returns the bean of the given type visible in this container, or null if there is none: the current
     * request, response, session and servlet context; a class with a static factory taking the request; a
     * registered bean (unnamed first); the class named by {@link ImplementedBy}; else a new instance of a class.
     */
    public <T> T get(Class<T> type) throws Exception
    {
        Object special = special(type);
        if (special != null || isSpecial(type))
            return type.cast(special);
        Method factory = requestFactory(type);
        if (factory != null)
        {
            RequestContext context = RequestContext.getContext();
            return type.cast(factory.invoke(null, context == null ? null : context.getRequest()));
        }
        Reg found = null;
        for (Reg reg : regs)
        {
            if (reg.fits(type) && (found == null || found.name != null && reg.name == null))
                found = reg;
        }
        if (found != null)
            return type.cast(instance(found));
        ImplementedBy implementedBy = type.getAnnotation(ImplementedBy.class);
        if (implementedBy != null)
            return type.cast(get(implementedBy.value()));
        if (type.isInterface() || type.isPrimitive() || type.isArray() || type.isEnum() ||
                type.getName().startsWith("java."))
            return null;
        return create(type);
    }

    private static boolean isSpecial(Class<?> type)
    {
        return type == HttpServletRequest.class || type == HttpServletResponse.class ||
                type == HttpSession.class || type == ServletContext.class;
    }

    private Object special(Class<?> type)
    {
        if (type == BeanContainer.class)
            return this;
        if (type == ServletContext.class)
            return Application.getServletContext();
        if (!isSpecial(type))
            return null;
        RequestContext context = RequestContext.getContext();
        if (context == null)
            return null;
        if (type == HttpServletRequest.class)
            return context.getRequest();
        if (type == HttpServletResponse.class)
            return context.getResponse();
        return context.getRequest().getSession();
    }

    /**
     * A public static method of the class that takes the request and returns the class (the current user, ...).
     */
    private static Method requestFactory(Class<?> type)
    {
        return FACTORIES.computeIfAbsent(type, t ->
        {
            for (Method m : t.getDeclaredMethods())
            {
                if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) &&
                        m.getReturnType() == t && m.getParameterCount() == 1 &&
                        m.getParameterTypes()[0] == HttpServletRequest.class)
                    return java.util.Optional.of(m);
            }
            return java.util.Optional.empty();
        }).orElse(null);
    }

    private Object instance(Reg reg) throws Exception
    {
        if (!reg.singleton)
            return create(reg.type, reg.name);
        Object key = reg.name == null ? reg.type : reg.type.getName() + "#" + reg.name;
        Object bean = singletons.get(key);
        if (bean == null)
        {
            synchronized (singletons)
            {
                bean = singletons.get(key);
                if (bean == null)
                {
                    bean = newInstance(reg.type);
                    singletons.put(key, bean);
                    inject(bean, reg.name);
                }
            }
        }
        return bean;
    }

    /**
     * Creates a fresh instance of the class (a run-time subclass for an abstract or transactional class) and
     * injects it. A class marked as a singleton is returned as its one instance.
     */
    public <T> T create(Class<T> type) throws Exception
    {
        Injectable injectable = type.getAnnotation(Injectable.class);
        Bean bean = type.getAnnotation(Bean.class);
        if (injectable != null && injectable.singleton() || bean != null && "singleton".equals(bean.scope()))
        {
            for (Reg reg : regs)
            {
                if (reg.type == type && reg.singleton)
                    return type.cast(instance(reg));
            }
        }
        return create(type, null);
    }

    private <T> T create(Class<T> type, String name) throws Exception
    {
        // a bean that (indirectly) injects its own type while being made gets the instance under construction
        Map<Class<?>, Object> creating = CREATING.get();
        Object early = creating.get(type);
        if (early != null)
            return type.cast(early);
        T bean = type.cast(newInstance(type));
        creating.put(type, bean);
        try
        {
            inject(bean, name);
        }
        finally
        {
            creating.remove(type);
        }
        return bean;
    }

    private Object newInstance(Class<?> type) throws Exception
    {
        Class<?> impl = Enhancer.implement(type);
        Constructor<?> chosen = null;
        for (Constructor<?> c : impl.getDeclaredConstructors())
        {
            if (c.isAnnotationPresent(Inject.class) || chosen == null && c.getParameterCount() == 0)
                chosen = c;
        }
        if (chosen == null)
            chosen = impl.getDeclaredConstructors()[0];
        if (impl != type)
        {
            // the generated subclass copies the constructors; the annotations stay on the original ones
            for (Constructor<?> c : type.getDeclaredConstructors())
            {
                if (c.isAnnotationPresent(Inject.class))
                    chosen = impl.getDeclaredConstructor(c.getParameterTypes());
            }
        }
        chosen.setAccessible(true);
        Type[] types = chosen.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++)
            args[i] = resolve(types[i], null, chosen, null, null);
        return chosen.newInstance(args);
    }

    /**
     * Injects the fields and setters of the bean.
     */
    public void inject(Object bean) throws Exception
    {
        inject(bean, null);
    }

    private void inject(Object bean, String name) throws Exception
    {
        settings(bean);
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                if (!Modifier.isStatic(field.getModifiers()))
                    injectField(field, bean, name);
            }
            for (Method method : c.getDeclaredMethods())
            {
                if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1 &&
                        !method.isBridge() && isInjected(method))
                {
                    Object value = resolve(method.getGenericParameterTypes()[0], method, method, bean, name);
                    if (value != null)
                    {
                        method.setAccessible(true);
                        method.invoke(bean, value);
                    }
                }
            }
        }
    }

    /**
     * Gives the bean the settings named after its class, {@code <class name>.<property>=value} (e.g. the
     * WeChat account's {@code net.cyan.weixin.WeiXinApis.appid}), for each writable property that has one.
     */
    private static void settings(Object bean) throws Exception
    {
        Properties settings = Application.getSettings();
        if (settings == null)
            return;
        Class<?> type = net.cyan.commons.util.BeanUtils.getRealClass(bean.getClass());
        String prefix = type.getName() + ".";
        for (String key : settings.stringPropertyNames())
        {
            if (!key.startsWith(prefix) || key.indexOf('.', prefix.length()) >= 0)
                continue;
            net.cyan.commons.util.PropertyInfo property = net.cyan.commons.util.BeanUtils.getProperty(type,
                    key.substring(prefix.length()));
            if (property != null && property.isWritable())
                property.set(bean, net.cyan.commons.util.DataConvert.convertValue(property.getType(),
                        settings.getProperty(key)));
        }
    }

    private void injectStatic(Class<?> type) throws Exception
    {
        for (Field field : type.getDeclaredFields())
        {
            if (Modifier.isStatic(field.getModifiers()) && isInjected(field))
                injectField(field, null, null);
        }
    }

    private boolean isInjected(AccessibleObject member)
    {
        for (Annotation a : member.getAnnotations())
        {
            Class<? extends Annotation> t = a.annotationType();
            if (t == Inject.class || t == BeanList.class || t == BeanName.class || parsers.containsKey(t) ||
                    t.isAnnotationPresent(InjectAnnotation.class))
                return true;
        }
        return false;
    }

    private void injectField(Field field, Object bean, String name) throws Exception
    {
        if (!isInjected(field) || Modifier.isFinal(field.getModifiers()))
            return;
        Object value = resolve(field.getGenericType(), field, field, bean, name);
        if (value != null)
        {
            field.setAccessible(true);
            field.set(bean, value);
        }
    }

    /**
     * The value for a member of the given type carrying the annotations of the annotated element.
     */
    private Object resolve(Type type, AccessibleObject annotated, Member member, Object bean, String name)
            throws Exception
    {
        Class<?> raw = rawClass(type);
        if (annotated != null)
        {
            for (Annotation a : annotated.getAnnotations())
            {
                ValueFactory factory = getValueFactory(a);
                if (factory != null)
                    return factory.getValue(type, this, bean, bean == null ? null : bean.getClass(), name, member);
            }
            if (annotated.isAnnotationPresent(BeanName.class))
                return name;
            if (annotated.isAnnotationPresent(BeanList.class))
            {
                Class<?> element = rawClass(typeArgument(type, raw == Map.class ? Map.class : List.class,
                        raw == Map.class ? 1 : 0));
                return raw == Map.class ? getMap(element) : getList(element);
            }
        }
        Inject inject = annotated == null ? null : annotated.getAnnotation(Inject.class);
        final String beanName = inject == null ? null : emptyToNull(inject.value());
        if (raw == Provider.class)
        {
            final Class<?> target = rawClass(typeArgument(type, Provider.class, 0));
            return new Provider<Object>()
            {
                public Object get()
                {
                    try
                    {
                        return BeanContainer.this.get(target, beanName);
                    }
                    catch (RuntimeException ex)
                    {
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        throw new IllegalStateException(ex);
                    }
                }
            };
        }
        // @Inject List<X> without a name: every bean of X (an empty list when none is registered), as @BeanList
        if (raw == List.class && beanName == null && inject != null && typeArgument(type, List.class, 0) != null)
            return getList(rawClass(typeArgument(type, List.class, 0)));
        return raw == null ? null : get(raw, beanName);
    }

    /**
     * The value factory of an injection annotation (one with a registered {@link InjectAnnotationParser} or
     * marked with {@link InjectAnnotation}), or null for any other annotation.
     */
    public ValueFactory getValueFactory(Annotation annotation) throws Exception
    {
        ValueFactory factory = factories.get(annotation);
        if (factory != null)
            return factory;
        InjectAnnotationParser<Annotation> parser = parsers.get(annotation.annotationType());
        if (parser != null)
            factory = parser.parse(annotation);
        else
        {
            InjectAnnotation meta = annotation.annotationType().getAnnotation(InjectAnnotation.class);
            if (meta == null)
                return null;
            factory = (ValueFactory) newInstance(meta.value());
        }
        factories.put(annotation, factory);
        return factory;
    }

    private static String emptyToNull(String s)
    {
        return s == null || s.isEmpty() ? null : s;
    }

    /**
     * The class of a type (the raw class of a parameterized type, the bound of a variable).
     */
    static Class<?> rawClass(Type type)
    {
        if (type instanceof Class)
            return (Class<?>) type;
        if (type instanceof ParameterizedType)
            return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof TypeVariable)
            return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof java.lang.reflect.WildcardType)
            return rawClass(((java.lang.reflect.WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    /**
     * The n-th type argument with which the type implements or extends the generic class (Object if unknown).
     */
    static Type typeArgument(Type type, Class<?> generic, int n)
    {
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == generic)
            return ((ParameterizedType) type).getActualTypeArguments()[n];
        Class<?> c = rawClass(type);
        if (c == null || c == Object.class)
            return Object.class;
        List<Type> supers = new ArrayList<Type>();
        Collections.addAll(supers, c.getGenericInterfaces());
        if (c.getGenericSuperclass() != null)
            supers.add(c.getGenericSuperclass());
        for (Type s : supers)
        {
            if (generic.isAssignableFrom(rawClass(s)))
                return typeArgument(s, generic, n);
        }
        return Object.class;
    }
}
