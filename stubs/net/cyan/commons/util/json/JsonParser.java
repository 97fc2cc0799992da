// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.json;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;

/**
 * Parses JSON text into Java values: objects become {@link JsonObject}s (or beans of the asked
 * type), arrays lists (or arrays), and simple values strings, numbers, booleans or null.
 */
public class JsonParser
{
    private final String text;

    private int pos;

    public JsonParser(String text)
    {
        this.text = text;
    }

    /**
     * Parses the text as the given class.
     */
    @SuppressWarnings("unchecked")
    public <T> T parse(Class<T> type) throws Exception
    {
        return (T) parse((Type) type);
    }

    /**
     * Parses the text as the given type, e.g. a parameterized {@code List<Item>}.
     */
    public Object parse(Type type) throws Exception
    {
        return convert(parse(), type);
    }

    /**
     * Parses a JSON object and sets its members on the properties of the given bean.
     */
    public void parse(Object target) throws Exception
    {
        Object value = parse();
        if (!(value instanceof Map))
            throw new IllegalArgumentException("JSON object expected");
        fill(target, (Map<?, ?>) value);
    }

    /**
     * Parses the text into plain JSON values.
     */
    public Object parse() throws Exception
    {
        pos = 0;
        Object value = readValue();
        skipSpace();
        if (pos < text.length())
            throw error("unexpected text");
        return value;
    }

    private IllegalArgumentException error(String message)
    {
        return new IllegalArgumentException(message + " at " + pos + " in JSON");
    }

    private void skipSpace()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private char peek()
    {
        skipSpace();
        if (pos >= text.length())
            throw error("unexpected end");
        return text.charAt(pos);
    }

    private void expect(char c)
    {
        if (peek() != c)
            throw error("'" + c + "' expected");
        pos++;
    }

    private Object readValue()
    {
        char c = peek();
        if (c == '{')
        {
            pos++;
            JsonObject object = new JsonObject();
            if (peek() == '}')
            {
                pos++;
                return object;
            }
            while (true)
            {
                String name = readString();
                expect(':');
                object.put(name, readValue());
                if (peek() == ',')
                {
                    pos++;
                    continue;
                }
                expect('}');
                return object;
            }
        }
        if (c == '[')
        {
            pos++;
            List<Object> list = new ArrayList<>();
            if (peek() == ']')
            {
                pos++;
                return list;
            }
            while (true)
            {
                list.add(readValue());
                if (peek() == ',')
                {
                    pos++;
                    continue;
                }
                expect(']');
                return list;
            }
        }
        if (c == '"' || c == '\'')
            return readString();

        int start = pos;
        while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) < 0)
            pos++;
        String word = text.substring(start, pos);
        switch (word)
        {
            case "null":
                return null;
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            default:
                try
                {
                    if (word.contains(".") || word.contains("e") || word.contains("E"))
                        return Double.valueOf(word);
                    long n = Long.parseLong(word);
                    return n == (int) n ? (Object) (int) n : (Object) n;
                }
                catch (NumberFormatException ex)
                {
                    pos = start;
                    throw error("bad value '" + word + "'");
                }
        }
    }

    private String readString()
    {
        char quote = peek();
        if (quote != '"' && quote != '\'')
            throw error("string expected");
        pos++;
        StringBuilder buffer = new StringBuilder();
        while (true)
        {
            if (pos >= text.length())
                throw error("unterminated string");
            char c = text.charAt(pos++);
            if (c == quote)
                return buffer.toString();
            if (c != '\\')
            {
                buffer.append(c);
                continue;
            }

            char e = text.charAt(pos++);
            switch (e)
            {
                case 'n':
                    buffer.append('\n');
                    break;
                case 'r':
                    buffer.append('\r');
                    break;
                case 't':
                    buffer.append('\t');
                    break;
                case 'b':
                    buffer.append('\b');
                    break;
                case 'f':
                    buffer.append('\f');
                    break;
                case 'u':
                    buffer.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default:
                    buffer.append(e);
            }
        }
    }

    /**
     * Converts a plain JSON value to the given type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) throws Exception
    {
        if (value == null)
            return null;

        Class<?> c = BeanUtils.toClass(type);
        if (c == Object.class)
            return value;

        if (value instanceof List)
        {
            List<?> list = (List<?>) value;
            if (c.isArray())
            {
                Type componentType = type instanceof java.lang.reflect.GenericArrayType
                        ? ((java.lang.reflect.GenericArrayType) type).getGenericComponentType() : c.getComponentType();
                Object array = Array.newInstance(BeanUtils.toClass(componentType), list.size());
                for (int i = 0; i < list.size(); i++)
                    Array.set(array, i, convert(list.get(i), componentType));
                return array;
            }
            if (Collection.class.isAssignableFrom(c))
            {
                Type itemType = typeArgument(type, 0);
                Collection<Object> result;
                if (!c.isInterface() && !java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                    result = (Collection<Object>) c.getDeclaredConstructor().newInstance();
                else if (Set.class.isAssignableFrom(c))
                    result = new HashSet<>();
                else
                    result = new ArrayList<>();
                for (Object item : list)
                    result.add(convert(item, itemType));
                return result;
            }
        }

        if (value instanceof Map)
        {
            Map<?, ?> map = (Map<?, ?>) value;
            if (c.isInstance(value) && !(type instanceof ParameterizedType))
                return value;
            if (Map.class.isAssignableFrom(c))
            {
                Type valueType = typeArgument(type, 1);
                Map<Object, Object> result = c.isInterface() ? new LinkedHashMap<>()
                        : (Map<Object, Object>) c.getDeclaredConstructor().newInstance();
                for (Map.Entry<?, ?> entry : map.entrySet())
                    result.put(entry.getKey(), convert(entry.getValue(), valueType));
                return result;
            }

            // an abstract type chooses its kind from the values, through its static valueOf(Map)
            if (java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                return c.getMethod("valueOf", Map.class).invoke(null, map);

            Object bean = c.getDeclaredConstructor().newInstance();
            fill(bean, map);
            return bean;
        }

        return DataConvert.convertValue(type, value);
    }

    private static Type typeArgument(Type type, int index)
    {
        if (type instanceof ParameterizedType)
        {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length)
                return args[index];
        }

        return Object.class;
    }

    private static void fill(Object bean, Map<?, ?> map) throws Exception
    {
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            PropertyInfo property = BeanUtils.getProperty(bean.getClass(), String.valueOf(entry.getKey()));
            if (property != null && property.isWritable())
                property.set(bean, convert(entry.getValue(), property.getGenericType()));
        }
    }
}
