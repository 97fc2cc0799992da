// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helpers: bean properties (with dotted paths), class lookup, annotations and generic
 * type resolution.
 */
public class BeanUtils
{
    private static final Map<Class<?>, Map<String, PropertyInfo>> PROPERTIES = new ConcurrentHashMap<>();

    private static Map<String, PropertyInfo> properties(Class<?> c)
    {
        return PROPERTIES.computeIfAbsent(c, BeanUtils::loadProperties);
    }

    private static Map<String, PropertyInfo> loadProperties(Class<?> c)
    {
        Map<String, Method> getters = new LinkedHashMap<>();
        Map<String, Method> setters = new LinkedHashMap<>();
        for (Method m : c.getMethods())
        {
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class)
                continue;
            String n = m.getName();
            if (m.getParameterCount() == 0 && n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class)
                getters.put(decapitalize(n.substring(3)), m);
            else if (m.getParameterCount() == 0 && n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class))
                getters.putIfAbsent(decapitalize(n.substring(2)), m);
            else if (m.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3)
                setters.put(decapitalize(n.substring(3)), m);
        }

        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
        {
            for (Field f : k.getDeclaredFields())
            {
                if (!Modifier.isStatic(f.getModifiers()))
                    fields.putIfAbsent(f.getName(), f);
            }
        }

        Map<String, PropertyInfo> result = new LinkedHashMap<>();
        List<String> names = new ArrayList<>(fields.keySet());
        for (String n : getters.keySet())
        {
            if (!names.contains(n))
                names.add(n);
        }
        for (String n : setters.keySet())
        {
            if (!names.contains(n))
                names.add(n);
        }

        for (String n : names)
        {
            Method getter = getters.get(n);
            Method setter = setters.get(n);
            Field field = fields.get(n);
            if (getter == null && setter == null && (field == null || !Modifier.isPublic(field.getModifiers())))
                continue;

            Class<?> type;
            Type genericType;
            if (getter != null)
            {
                type = getter.getReturnType();
                genericType = getter.getGenericReturnType();
            }
            else if (setter != null)
            {
                type = setter.getParameterTypes()[0];
                genericType = setter.getGenericParameterTypes()[0];
            }
            else
            {
                type = field.getType();
                genericType = field.getGenericType();
            }
            result.put(n, new PropertyInfo(n, type, genericType, getter, setter, field));
        }

        return result;
    }

    private static String decapitalize(String s)
    {
        if (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0)))
            return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The properties of a class that the filter accepts (all when the filter is null).
     */
    public static List<PropertyInfo> getProperties(Class<?> c, Filter<PropertyInfo> filter) throws Exception
    {
        List<PropertyInfo> result = new ArrayList<>();
        for (PropertyInfo property : properties(c).values())
        {
            if (filter == null || filter.accept(property))
                result.add(property);
        }

        return result;
    }

    /**
     * The property of that name, or null.
     */
    public static PropertyInfo getProperty(Class<?> c, String name)
    {
        return properties(c).get(name);
    }

    /**
     * Reads a property; a dotted path walks through nested beans (and map keys), stopping at null.
     */
    public static Object getValue(Object obj, String path) throws Exception
    {
        Object current = obj;
        for (String name : path.split("\\."))
        {
            if (current == null)
                return null;
            if (current instanceof Map)
            {
                current = ((Map<?, ?>) current).get(name);
                continue;
            }

            PropertyInfo property = getProperty(current.getClass(), name);
            if (property == null)
                throw new NoSuchFieldException(current.getClass().getName() + "." + name);
            current = property.get(current);
        }

        return current;
    }

    /**
     * Writes a property; for a dotted path the beans before the last name are read.
     */
    @SuppressWarnings("unchecked")
    public static void setValue(Object obj, String path, Object value) throws Exception
    {
        int i = path.lastIndexOf('.');
        Object target = i < 0 ? obj : getValue(obj, path.substring(0, i));
        String name = i < 0 ? path : path.substring(i + 1);
        if (target == null)
            throw new NullPointerException("null bean before " + name + " in " + path);

        if (target instanceof Map)
        {
            ((Map<String, Object>) target).put(name, value);
            return;
        }

        PropertyInfo property = getProperty(target.getClass(), name);
        if (property == null)
            throw new NoSuchFieldException(target.getClass().getName() + "." + name);
        property.set(target, value);
    }

    /**
     * Copies each readable property of the source to the writable property of the same name in
     * the target.
     */
    public static void copyProperties(Object source, Object target) throws Exception
    {
        for (PropertyInfo from : properties(source.getClass()).values())
        {
            PropertyInfo to = getProperty(target.getClass(), from.getName());
            if (to != null && from.isReadable() && to.isWritable())
                to.set(target, from.get(source));
        }
    }

    /**
     * Evaluates a property path against the context (first name) or the object. Only plain
     * dotted paths are understood by this stand-in.
     */
    public static Object eval(String expression, Object obj, Map<String, ?> context) throws Exception
    {
        String path = expression.trim();
        if (!path.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*"))
            throw new UnsupportedOperationException("stand-in: runtime not yet written (expression " + expression + ")");

        String first = path.split("\\.", 2)[0];
        if (context != null && context.containsKey(first))
        {
            Object root = context.get(first);
            return path.equals(first) ? root : getValue(root, path.substring(first.length() + 1));
        }

        return getValue(obj, path);
    }

    /**
     * The class as written in the application, behind generated proxy subclasses.
     */
    public static Class<?> getRealClass(Class<?> c)
    {
        Class<?> k = c;
        while (k.getName().contains("$$") && k.getSuperclass() != null)
            k = k.getSuperclass();
        return k;
    }

    public static String getClassName(Class<?> c)
    {
        return getRealClass(c).getName();
    }

    public static Class<?> getClassForName(String name) throws ClassNotFoundException
    {
        switch (name)
        {
            case "int":
                return int.class;
            case "long":
                return long.class;
            case "boolean":
                return boolean.class;
            case "double":
                return double.class;
            case "float":
                return float.class;
            case "short":
                return short.class;
            case "byte":
                return byte.class;
            case "char":
                return char.class;
            default:
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                return Class.forName(name, true, loader == null ? BeanUtils.class.getClassLoader() : loader);
        }
    }

    /**
     * Parses a type written as in source, e.g. {@code List<com.x.Item>}; names without a package
     * are looked up in java.lang and java.util.
     */
    public static Type getTypeForName(String name) throws ClassNotFoundException
    {
        return new TypeParser(name).parse();
    }

    private static class TypeParser
    {
        private final String s;

        private int pos;

        TypeParser(String s)
        {
            this.s = s.replace(" ", "");
        }

        Type parse() throws ClassNotFoundException
        {
            int start = pos;
            while (pos < s.length() && "<>,[".indexOf(s.charAt(pos)) < 0)
                pos++;
            Class<?> raw = resolve(s.substring(start, pos));
            Type result = raw;
            if (pos < s.length() && s.charAt(pos) == '<')
            {
                List<Type> args = new ArrayList<>();
                do
                {
                    pos++;
                    args.add(parse());
                }
                while (s.charAt(pos) == ',');
                pos++;
                result = new ParameterizedTypeImpl(raw, args.toArray(new Type[0]));
            }
            while (pos + 1 < s.length() && s.charAt(pos) == '[')
            {
                pos += 2;
                Type component = result;
                result = component instanceof Class
                        ? java.lang.reflect.Array.newInstance((Class<?>) component, 0).getClass()
                        : (GenericArrayType) () -> component;
            }

            return result;
        }

        private Class<?> resolve(String n) throws ClassNotFoundException
        {
            if (n.contains("."))
                return getClassForName(n);
            for (String p : new String[]{"java.lang.", "java.util."})
            {
                try
                {
                    return Class.forName(p + n);
                }
                catch (ClassNotFoundException ex)
                {
                    // try the next package
                }
            }

            return getClassForName(n);
        }
    }

    private static class ParameterizedTypeImpl implements ParameterizedType
    {
        private final Class<?> raw;

        private final Type[] args;

        ParameterizedTypeImpl(Class<?> raw, Type[] args)
        {
            this.raw = raw;
            this.args = args;
        }

        public Type[] getActualTypeArguments()
        {
            return args.clone();
        }

        public Type getRawType()
        {
            return raw;
        }

        public Type getOwnerType()
        {
            return raw.getDeclaringClass();
        }

        @Override
        public String toString()
        {
            StringBuilder buffer = new StringBuilder(raw.getName()).append('<');
            for (int i = 0; i < args.length; i++)
                buffer.append(i > 0 ? ", " : "").append(args[i].getTypeName());
            return buffer.append('>').toString();
        }
    }

    /**
     * The class a type stands for: the raw class of a parameterized type, the bound of a
     * variable or wildcard, an array class for a generic array.
     */
    @SuppressWarnings("rawtypes")
    public static Class toClass(Type type)
    {
        if (type instanceof Class)
            return (Class) type;
        if (type instanceof ParameterizedType)
            return toClass(((ParameterizedType) type).getRawType());
        if (type instanceof TypeVariable)
        {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length == 0 ? Object.class : toClass(bounds[0]);
        }
        if (type instanceof WildcardType)
        {
            Type[] bounds = ((WildcardType) type).getUpperBounds();
            return bounds.length == 0 ? Object.class : toClass(bounds[0]);
        }
        if (type instanceof GenericArrayType)
            return java.lang.reflect.Array.newInstance(
                    toClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();

        return Object.class;
    }

    /**
     * What the named type variable of the declaring class (or interface) is bound to in the given
     * type, e.g. {@code getRealType(Provider.class, "T", Provider<String>)} gives String. An
     * unbound variable is returned as the variable itself.
     */
    public static Type getRealType(Class<?> declaring, String name, Type type)
    {
        TypeVariable<?> variable = null;
        for (TypeVariable<?> v : declaring.getTypeParameters())
        {
            if (v.getName().equals(name))
                variable = v;
        }
        if (variable == null)
            throw new IllegalArgumentException(declaring.getName() + " has no type variable " + name);

        Type result = resolve(variable, type, new LinkedHashMap<>());
        return result == null ? variable : result;
    }

    private static Type resolve(TypeVariable<?> variable, Type type, Map<TypeVariable<?>, Type> bindings)
    {
        Class<?> raw = toClass(type);
        Map<TypeVariable<?>, Type> local = new LinkedHashMap<>(bindings);
        if (type instanceof ParameterizedType)
        {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            for (int i = 0; i < vars.length && i < args.length; i++)
            {
                Type arg = args[i];
                while (arg instanceof TypeVariable && local.containsKey(arg))
                    arg = local.get(arg);
                local.put(vars[i], arg);
            }
        }

        if (raw == variable.getGenericDeclaration())
            return local.get(variable);

        List<Type> supers = new ArrayList<>(Arrays.asList(raw.getGenericInterfaces()));
        if (raw.getGenericSuperclass() != null)
            supers.add(0, raw.getGenericSuperclass());
        for (Type s : supers)
        {
            Type r = resolve(variable, s, local);
            if (r != null)
                return r;
        }

        return null;
    }

    public static <A extends Annotation> A getClassAnnotation(Class<A> annotationClass, Class<?> c)
    {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
        {
            A a = k.getAnnotation(annotationClass);
            if (a != null)
                return a;
        }

        return null;
    }

    public static <A extends Annotation> A getAnnotation(Class<A> annotationClass, Class<?> c)
    {
        A a = getClassAnnotation(annotationClass, c);
        if (a != null)
            return a;

        for (Class<?> i : c.getInterfaces())
        {
            a = i.getAnnotation(annotationClass);
            if (a != null)
                return a;
        }

        return null;
    }
}
