// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

/**
 * One bean property: read through its getter (or public field), written through its setter (or
 * public field).
 */
public class PropertyInfo
{
    private final String name;

    private final Class<?> type;

    private final Type genericType;

    private final Method getter;

    private final Method setter;

    private final Field field;

    public PropertyInfo(String name, Class<?> type, Type genericType, Method getter, Method setter, Field field)
    {
        this.name = name;
        this.type = type;
        this.genericType = genericType;
        this.getter = getter;
        this.setter = setter;
        this.field = field;
    }

    public String getName()
    {
        return name;
    }

    public Class<?> getType()
    {
        return type;
    }

    public Type getGenericType()
    {
        return genericType;
    }

    public boolean isReadable()
    {
        return getter != null || field != null && Modifier.isPublic(field.getModifiers());
    }

    public boolean isWritable()
    {
        return setter != null || field != null && Modifier.isPublic(field.getModifiers())
                && !Modifier.isFinal(field.getModifiers());
    }

    public Object get(Object obj) throws Exception
    {
        if (getter != null)
            return getter.invoke(obj);
        if (field != null)
        {
            field.setAccessible(true);
            return field.get(obj);
        }

        throw new IllegalStateException("property " + name + " is not readable");
    }

    public void set(Object obj, Object value) throws Exception
    {
        if (setter != null)
        {
            setter.invoke(obj, DataConvert.convertValue(genericType, value));
            return;
        }
        if (field != null)
        {
            field.setAccessible(true);
            field.set(obj, DataConvert.convertValue(genericType, value));
            return;
        }

        throw new IllegalStateException("property " + name + " is not writable");
    }

    public <A extends java.lang.annotation.Annotation> A getAnnotation(Class<A> annotationClass)
    {
        A a = field == null ? null : field.getAnnotation(annotationClass);
        if (a == null && getter != null)
            a = getter.getAnnotation(annotationClass);
        return a;
    }
}
