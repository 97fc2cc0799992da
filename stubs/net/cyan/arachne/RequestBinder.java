// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.nest.annotation.Inject;

/**
 * Binds request values to beans: a parameter name is a property path ({@code entity.groupName}) whose
 * beans before the last name are created when null; setters are preferred, then non-injected fields.
 * Values convert to the property's type (resolved against the bean's class when it is a type variable):
 * numbers, dates, enums, booleans, arrays and collections (several values or one comma separated value),
 * beans and maps given as JSON, uploaded files as {@link InputFile}.
 */
final class RequestBinder
{
    private static final String PARAMETERS = "net.cyan.arachne.parameters";

    private RequestBinder()
    {
    }

    /**
     * Binds every request parameter (those starting with "prefix." when a prefix is given) to the bean.
     */
    static void bindParameters(HttpServletRequest request, Object bean, String prefix) throws Exception
    {
        String start = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
        for (Map.Entry<String, String[]> entry : parameters(request).entrySet())
        {
            String name = entry.getKey();
            if (!name.startsWith(start) || name.length() == start.length())
                continue;
            setPath(bean, name.substring(start.length()), entry.getValue());
        }
        Map<String, List<Part>> files = new LinkedHashMap<>();
        for (Part part : fileParts(request))
            files.computeIfAbsent(part.getName(), k -> new ArrayList<>()).add(part);
        for (Map.Entry<String, List<Part>> entry : files.entrySet())
        {
            String name = entry.getKey();
            if (name.startsWith(start) && name.length() > start.length())
                setPath(bean, name.substring(start.length()), entry.getValue());
        }
    }

    /**
     * The request parameters, with the text fields of a multipart body (which the container leaves out
     * when an earlier filter read the parameters before the multipart setting was made).
     */
    @SuppressWarnings("unchecked")
    static Map<String, String[]> parameters(HttpServletRequest request)
    {
        Map<String, String[]> result = (Map<String, String[]>) request.getAttribute(PARAMETERS);
        if (result != null)
            return result;
        result = new LinkedHashMap<>(request.getParameterMap());
        String type = request.getContentType();
        if (type != null && type.toLowerCase().startsWith("multipart/"))
        {
            try
            {
                Map<String, List<String>> fields = new LinkedHashMap<>();
                for (Part part : request.getParts())
                {
                    if (part.getSubmittedFileName() == null && !result.containsKey(part.getName()))
                        fields.computeIfAbsent(part.getName(), k -> new ArrayList<>())
                                .add(new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                }
                for (Map.Entry<String, List<String>> field : fields.entrySet())
                    result.put(field.getKey(), field.getValue().toArray(new String[0]));
            }
            catch (Exception ex)
            {
                // not parsable as multipart: the plain parameters only
            }
        }
        request.setAttribute(PARAMETERS, result);
        return result;
    }

    /**
     * The uploaded file parts of a multipart request (none otherwise), without the empty file fields.
     */
    static List<Part> fileParts(HttpServletRequest request)
    {
        List<Part> result = new ArrayList<>();
        String type = request.getContentType();
        if (type == null || !type.toLowerCase().startsWith("multipart/"))
            return result;
        try
        {
            for (Part part : request.getParts())
            {
                // a file field left empty sends a part without a file name: no file
                if (part.getSubmittedFileName() != null && !part.getSubmittedFileName().isEmpty())
                    result.add(part);
            }
        }
        catch (Exception ex)
        {
            // not parsable as multipart: no files
        }
        return result;
    }

    /**
     * Sets the value (String[] of request values, a Part, or a ready object) at the property path.
     * Unknown properties are skipped; a value that does not convert throws IllegalArgumentException.
     */
    static void setPath(Object bean, String path, Object value) throws Exception
    {
        String[] names = path.split("\\.");
        Object target = bean;
        for (int i = 0; i < names.length - 1; i++)
        {
            Accessor accessor = Accessor.find(target.getClass(), names[i]);
            if (accessor == null || !accessor.readable())
                return;
            Object next = accessor.get(target);
            if (next == null)
            {
                Class<?> type = BeanUtils.toClass(resolve(accessor.type(), target.getClass()));
                if (!isBean(type))
                    return;
                next = type.getDeclaredConstructor().newInstance();
                if (!accessor.writable())
                    return;
                accessor.set(target, next);
            }
            target = next;
        }

        Accessor accessor = Accessor.find(target.getClass(), names[names.length - 1]);
        if (accessor == null || !accessor.writable())
            return;
        Type type = resolve(accessor.type(), target.getClass());
        Class<?> c = BeanUtils.toClass(type);
        if ((isBean(c) || Map.class.isAssignableFrom(c)) && value instanceof String[]
                && (((String[]) value).length == 0 || !((String[]) value)[0].trim().startsWith("{")))
            return; // a bean property takes only a JSON object (or its dotted names)
        try
        {
            accessor.set(target, convert(value, type));
        }
        catch (IllegalArgumentException ex)
        {
            throw new IllegalArgumentException("bad value for " + path + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Resolves a type variable (e.g. the E of a base crud) against the bean's real class.
     */
    static Type resolve(Type type, Class<?> owner)
    {
        if (type instanceof TypeVariable && ((TypeVariable<?>) type).getGenericDeclaration() instanceof Class)
        {
            TypeVariable<?> v = (TypeVariable<?>) type;
            Type real = BeanUtils.getRealType((Class<?>) v.getGenericDeclaration(), v.getName(), owner);
            return real instanceof TypeVariable ? BeanUtils.toClass(real) : real;
        }
        if (type instanceof GenericArrayType)
        {
            Class<?> component = BeanUtils.toClass(resolve(((GenericArrayType) type).getGenericComponentType(), owner));
            return Array.newInstance(component, 0).getClass();
        }
        if (type instanceof ParameterizedType)
        {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++)
                args[i] = resolve(args[i], owner);
            return new ParameterizedType()
            {
                public Type[] getActualTypeArguments()
                {
                    return args.clone();
                }

                public Type getRawType()
                {
                    return p.getRawType();
                }

                public Type getOwnerType()
                {
                    return p.getOwnerType();
                }
            };
        }
        return type;
    }

    /**
     * Converts request values (String[]), the uploaded Parts of one name, or a plain object to the type:
     * files to an InputFile, an array or list of them, the first file's bytes for a byte[], its UTF-8 text for a
     * char[] or its content for an Inputable.
     */
    static Object convert(Object value, Type type) throws Exception
    {
        Class<?> c = BeanUtils.toClass(type);
        if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Part)
        {
            List<?> parts = (List<?>) value;
            if (c == byte[].class)
                return ((Part) parts.get(0)).getInputStream().readAllBytes();
            if (c == char[].class)
                return new String(((Part) parts.get(0)).getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                        .toCharArray();
            if (c == Inputable.class)
                return new Inputable.ByteInput(((Part) parts.get(0)).getInputStream().readAllBytes());
            InputFile[] files = new InputFile[parts.size()];
            for (int i = 0; i < files.length; i++)
            {
                Part part = (Part) parts.get(i);
                files[i] = new InputFile(part.getInputStream().readAllBytes(), part.getSubmittedFileName(),
                        part.getContentType());
            }
            if (Collection.class.isAssignableFrom(c))
                return new ArrayList<>(List.of(files));
            return c.isArray() ? files : files[0];
        }
        if (!(value instanceof String[]))
            return DataConvert.convertValue(type, value);

        String[] values = (String[]) value;
        if (c.isArray() || Collection.class.isAssignableFrom(c))
        {
            Type itemType = c.isArray() ? c.getComponentType() : typeArgument(type);
            if (values.length == 1 && values[0].trim().startsWith("["))
                return new JsonParser(values[0]).parse(type);
            List<Object> items = new ArrayList<>();
            for (String v : values)
            {
                if (values.length == 1 && (Class<?>) BeanUtils.toClass(itemType) != String.class)
                {
                    for (String s : v.split(","))
                    {
                        if (!s.trim().isEmpty())
                            items.add(convertOne(s.trim(), itemType));
                    }
                }
                else
                    items.add(convertOne(v, itemType));
            }
            if (c.isArray())
            {
                Object array = Array.newInstance(c.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++)
                    Array.set(array, i, items.get(i));
                return array;
            }
            Collection<Object> result = SortedSet.class.isAssignableFrom(c) ? new TreeSet<>()
                    : java.util.Set.class.isAssignableFrom(c) ? new LinkedHashSet<>() : new ArrayList<>();
            result.addAll(items);
            return result;
        }
        return values.length == 0 ? DataConvert.convertValue(type, null) : convertOne(values[0], type);
    }

    private static Object convertOne(String s, Type type) throws Exception
    {
        Class<?> c = BeanUtils.toClass(type);
        if (c == String.class || c == Object.class)
            return s;
        if ((c == Boolean.class || c == boolean.class) && ("on".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)))
            return Boolean.TRUE;
        if ((isBean(c) || Map.class.isAssignableFrom(c)) && !s.isEmpty())
            return new JsonParser(s).parse(type);
        if (c.isEnum() && !s.isEmpty() && s.chars().allMatch(Character::isDigit))
            return DataConvert.convertValue(type, Integer.valueOf(s));
        return DataConvert.convertValue(type, s);
    }

    private static Type typeArgument(Type type)
    {
        if (type instanceof ParameterizedType)
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        return String.class;
    }

    /**
     * Tells whether a class is a bean to fill property by property (not a simple value).
     */
    static boolean isBean(Class<?> c)
    {
        return !(c.isPrimitive() || c.isArray() || c.isEnum() || c.isInterface() || Modifier.isAbstract(c.getModifiers())
                || c == String.class || c == Object.class || Number.class.isAssignableFrom(c) || c == Boolean.class
                || c == Character.class || Date.class.isAssignableFrom(c) || c == BigDecimal.class
                || c == BigInteger.class || c.getName().startsWith("java."));
    }

    /**
     * A writable/readable property of a class: its setter and getter, or its field.
     */
    static final class Accessor
    {
        private final Method getter;

        private final Method setter;

        private final Field field;

        private Accessor(Method getter, Method setter, Field field)
        {
            this.getter = getter;
            this.setter = setter;
            this.field = field;
        }

        static Accessor find(Class<?> c, String name)
        {
            if (name.isEmpty() || name.startsWith("$"))
                return null;
            String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Method getter = null;
            Method setter = null;
            List<Method> setters = new ArrayList<>();
            for (Method m : c.getMethods())
            {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge())
                    continue;
                if (m.getParameterCount() == 0 && (m.getName().equals("get" + cap)
                        || m.getName().equals("is" + cap) && m.getReturnType() == boolean.class))
                    getter = m;
                else if (m.getParameterCount() == 1 && m.getName().equals("set" + cap))
                    setters.add(m);
            }
            for (Method m : setters)
            {
                // overloaded setters: the one that takes the getter's type wins
                if (setter == null || getter != null && m.getParameterTypes()[0] == getter.getReturnType())
                    setter = m;
            }
            Field field = null;
            for (Class<?> k = c; k != null && k != Object.class && field == null; k = k.getSuperclass())
            {
                try
                {
                    Field f = k.getDeclaredField(name);
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getAnnotation(Inject.class) == null)
                        field = f;
                }
                catch (NoSuchFieldException ex)
                {
                    // try the superclass
                }
            }
            // a @NotSerialized field is still set through its own setter (ReceiptAuthPage.userIds), never directly
            if (notSerialized(getter) || notSerialized(setter)
                    || field != null && field.getAnnotation(NotSerialized.class) != null && setter == null)
                return null;
            if (field != null && field.getAnnotation(NotSerialized.class) != null)
                field = null;
            if (getter == null && setter == null && field == null)
                return null;
            return new Accessor(getter, setter, field);
        }

        private static boolean notSerialized(Method m)
        {
            return m != null && m.getAnnotation(NotSerialized.class) != null;
        }

        boolean readable()
        {
            return getter != null || field != null;
        }

        boolean writable()
        {
            return setter != null || field != null;
        }

        Type type()
        {
            if (setter != null)
                return setter.getGenericParameterTypes()[0];
            return field != null ? field.getGenericType() : getter.getGenericReturnType();
        }

        Object get(Object bean) throws Exception
        {
            if (getter != null)
                return getter.invoke(bean);
            field.setAccessible(true);
            return field.get(bean);
        }

        void set(Object bean, Object value) throws Exception
        {
            if (setter != null)
                setter.invoke(bean, value);
            else
            {
                field.setAccessible(true);
                field.set(bean, value);
            }
        }
    }
}
