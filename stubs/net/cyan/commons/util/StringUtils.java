// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

/**
 * String helpers: emptiness tests, joining, padding, escaping and simple token templates.
 */
public class StringUtils
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s)
    {
        return !isBlank(s);
    }

    /**
     * The string form of an object; null stays null.
     */
    public static String toString(Object o)
    {
        return o == null ? null : o.toString();
    }

    public static String concat(Collection<?> items, String separator)
    {
        return concat(items, Object::toString, separator);
    }

    public static String concat(Object[] items, String separator)
    {
        return concat(Arrays.asList(items), separator);
    }

    public static <T> String concat(Collection<T> items, Function<? super T, ?> mapper, String separator)
    {
        return concat(items, separator, new StringBuilder(), mapper).toString();
    }

    public static <T> String concat(T[] items, Function<? super T, ?> mapper, String separator)
    {
        return concat(Arrays.asList(items), mapper, separator);
    }

    /**
     * Appends the mapped items, separated, to the given buffer and returns it.
     */
    public static <T, B extends Appendable> B concat(T[] items, String separator, B buffer,
            Function<? super T, ?> mapper)
    {
        return concat(Arrays.asList(items), separator, buffer, mapper);
    }

    public static <T, B extends Appendable> B concat(Collection<T> items, String separator, B buffer,
            Function<? super T, ?> mapper)
    {
        try
        {
            boolean first = true;
            for (T item : items)
            {
                if (!first)
                    buffer.append(separator);
                first = false;
                buffer.append(String.valueOf(mapper.apply(item)));
            }
        }
        catch (java.io.IOException ex)
        {
            throw new java.io.UncheckedIOException(ex);
        }

        return buffer;
    }

    public static String leftPad(String s, int length, char c)
    {
        StringBuilder buffer = new StringBuilder();
        for (int i = s.length(); i < length; i++)
            buffer.append(c);

        return buffer.append(s).toString();
    }

    /**
     * Escapes a string for use inside a quoted script literal.
     */
    public static String escapeString(String s)
    {
        if (s == null)
            return null;

        StringBuilder buffer = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '\\':
                    buffer.append("\\\\");
                    break;
                case '\'':
                    buffer.append("\\'");
                    break;
                case '"':
                    buffer.append("\\\"");
                    break;
                case '\n':
                    buffer.append("\\n");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                default:
                    buffer.append(c);
            }
        }

        return buffer.toString();
    }

    public static StringTokens createStringTokens(String s, String start, String end)
    {
        return new StringTokens(s, start, end);
    }

    /**
     * A template whose {@code start name end} tokens are replaced from a map.
     */
    public static class StringTokens
    {
        private final String text;

        private final String start;

        private final String end;

        public StringTokens(String text, String start, String end)
        {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        public String getString(Map<String, ?> values)
        {
            StringBuilder buffer = new StringBuilder();
            int pos = 0;
            while (true)
            {
                int i = text.indexOf(start, pos);
                int j = i < 0 ? -1 : text.indexOf(end, i + start.length());
                if (j < 0)
                {
                    buffer.append(text.substring(pos));
                    break;
                }

                buffer.append(text, pos, i);
                String name = text.substring(i + start.length(), j);
                if (values.containsKey(name))
                    buffer.append(values.get(name));
                else
                    buffer.append(text, i, j + end.length());
                pos = j + end.length();
            }

            return buffer.toString();
        }
    }
}
