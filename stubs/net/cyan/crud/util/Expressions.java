// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.PropertyInfo;

/**
 * The small expression language of views: property paths ({@code dept.deptName}), method calls
 * ({@code cards.size()}, {@code dept.getAllName(2)}), literals, {@code ! && || == != < > <= >= + - * / %}
 * and {@code ?:}. Names are looked up in the variables ({@code this}, {@code crud$}, {@code key$}), then
 * as properties of the root object. {@code ${...}} parts of a text are filled by {@link #fill}.
 */
public final class Expressions
{
    private final String text;

    private final Object root;

    private final Map<String, ?> vars;

    private int pos;

    private Expressions(String text, Object root, Map<String, ?> vars)
    {
        this.text = text;
        this.root = root;
        this.vars = vars;
    }

    /**
     * Evaluates the expression against the root object and the variables (may be null).
     */
    public static Object eval(String expression, Object root, Map<String, ?> vars) throws Exception
    {
        Expressions e = new Expressions(expression, root, vars);
        Object value = e.ternary();
        e.skip();
        if (e.pos < e.text.length())
            throw new IllegalArgumentException("unexpected '" + e.text.substring(e.pos) + "' in " + expression);
        return value;
    }

    /**
     * Replaces each {@code ${expression}} of the text by its value's text (empty for null); the converter,
     * when given, turns each value into the text written.
     */
    public static String fill(String template, Object root, Map<String, ?> vars,
                              java.util.function.Function<Object, String> converter) throws Exception
    {
        if (template == null || !template.contains("${"))
            return template;
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (true)
        {
            int start = template.indexOf("${", i);
            if (start < 0)
                break;
            int end = closing(template, start + 2);
            if (end < 0)
                break;
            out.append(template, i, start);
            Object value = eval(template.substring(start + 2, end), root, vars);
            out.append(converter != null ? converter.apply(value) : value == null ? "" : DataConvert.toString(value));
            i = end + 1;
        }
        return out.append(template.substring(i)).toString();
    }

    private static int closing(String s, int from)
    {
        char quote = 0;
        int depth = 0;
        for (int i = from; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (quote != 0)
            {
                if (c == quote)
                    quote = 0;
            }
            else if (c == '\'' || c == '"')
                quote = c;
            else if (c == '{')
                depth++;
            else if (c == '}' && depth-- == 0)
                return i;
        }
        return -1;
    }

    /**
     * The truth of a value: false for null, false, 0 and the empty string.
     */
    public static boolean isTrue(Object value)
    {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        if (value instanceof String)
            return !((String) value).isEmpty() && !"false".equals(value);
        return true;
    }

    private void skip()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private boolean eat(String token)
    {
        skip();
        if (!text.startsWith(token, pos))
            return false;
        // "=" must not be taken for "==", "<" not for "<=" and so on
        if (token.length() == 1 && "<>!=".indexOf(token.charAt(0)) >= 0 && pos + 1 < text.length()
                && text.charAt(pos + 1) == '=')
            return false;
        pos += token.length();
        return true;
    }

    private void expect(String token)
    {
        if (!eat(token))
            throw new IllegalArgumentException("'" + token + "' expected at " + pos + " in " + text);
    }

    private Object ternary() throws Exception
    {
        Object condition = or();
        if (!eat("?"))
            return condition;
        Object yes = ternary();
        expect(":");
        Object no = ternary();
        return isTrue(condition) ? yes : no;
    }

    private Object or() throws Exception
    {
        Object left = and();
        while (eat("||"))
        {
            Object right = and();
            left = isTrue(left) || isTrue(right);
        }
        return left;
    }

    private Object and() throws Exception
    {
        Object left = equality();
        while (eat("&&"))
        {
            Object right = equality();
            left = isTrue(left) && isTrue(right);
        }
        return left;
    }

    private Object equality() throws Exception
    {
        Object left = relation();
        while (true)
        {
            if (eat("=="))
                left = same(left, relation());
            else if (eat("!="))
                left = !same(left, relation());
            else
                return left;
        }
    }

    private Object relation() throws Exception
    {
        Object left = additive();
        while (true)
        {
            String op = eat("<=") ? "<=" : eat(">=") ? ">=" : eat("<") ? "<" : eat(">") ? ">" : null;
            if (op == null)
                return left;
            int c = compare(left, additive());
            left = op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
        }
    }

    private Object additive() throws Exception
    {
        Object left = multiplicative();
        while (true)
        {
            if (eat("+"))
            {
                Object right = multiplicative();
                if (left instanceof Number && right instanceof Number)
                    left = arithmetic('+', (Number) left, (Number) right);
                else
                    left = str(left) + str(right);
            }
            else if (eat("-"))
                left = arithmetic('-', number(left), number(multiplicative()));
            else
                return left;
        }
    }

    private Object multiplicative() throws Exception
    {
        Object left = unary();
        while (true)
        {
            char op = eat("*") ? '*' : eat("/") ? '/' : eat("%") ? '%' : 0;
            if (op == 0)
                return left;
            left = arithmetic(op, number(left), number(unary()));
        }
    }

    private Object unary() throws Exception
    {
        if (eat("!"))
            return !isTrue(unary());
        if (eat("-"))
            return arithmetic('-', 0, number(unary()));
        return postfix(primary());
    }

    private Object postfix(Object value) throws Exception
    {
        while (true)
        {
            if (eat("."))
            {
                String name = identifier();
                value = eat("(") ? call(value, name, arguments()) : property(value, name);
            }
            else if (eat("["))
            {
                Object index = ternary();
                expect("]");
                value = index(value, index);
            }
            else
                return value;
        }
    }

    private List<Object> arguments() throws Exception
    {
        List<Object> args = new ArrayList<Object>();
        if (eat(")"))
            return args;
        do
            args.add(ternary());
        while (eat(","));
        expect(")");
        return args;
    }

    private String identifier()
    {
        skip();
        int start = pos;
        while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos)))
            pos++;
        if (start == pos)
            throw new IllegalArgumentException("name expected at " + pos + " in " + text);
        return text.substring(start, pos);
    }

    private Object primary() throws Exception
    {
        skip();
        if (pos >= text.length())
            throw new IllegalArgumentException("unexpected end of " + text);
        char c = text.charAt(pos);
        if (eat("("))
        {
            Object value = ternary();
            expect(")");
            return value;
        }
        if (c == '\'' || c == '"')
        {
            int end = text.indexOf(c, pos + 1);
            if (end < 0)
                throw new IllegalArgumentException("unclosed string in " + text);
            String s = text.substring(pos + 1, end);
            pos = end + 1;
            return s;
        }
        if (Character.isDigit(c))
        {
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
                pos++;
            String n = text.substring(start, pos);
            if (pos < text.length() && "lL".indexOf(text.charAt(pos)) >= 0)
                pos++;
            return n.contains(".") ? (Object) Double.valueOf(n) : (Object) Long.valueOf(n);
        }
        String name = identifier();
        switch (name)
        {
            case "null":
                return null;
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            default:
                break;
        }
        if (eat("("))
            return call(root, name, arguments());
        if (vars != null && vars.containsKey(name))
            return vars.get(name);
        if (name.equals("this"))
            return root;
        return property(root, name);
    }

    private static Object property(Object bean, String name) throws Exception
    {
        if (bean == null)
            return null;
        if (bean instanceof Map)
            return ((Map<?, ?>) bean).get(name);
        if (bean.getClass().isArray() && name.equals("length"))
            return Array.getLength(bean);
        PropertyInfo property = BeanUtils.getProperty(bean.getClass(), name);
        if (property == null || !property.isReadable())
            throw new NoSuchFieldException(bean.getClass().getName() + "." + name);
        return property.get(bean);
    }

    private static Object index(Object value, Object index)
    {
        if (value == null)
            return null;
        if (value instanceof Map)
            return ((Map<?, ?>) value).get(index);
        int i = ((Number) number(index)).intValue();
        if (value instanceof List)
            return ((List<?>) value).get(i);
        return Array.get(value, i);
    }

    /**
     * Calls the public method of that name and argument count, converting the arguments.
     */
    public static Object call(Object target, String name, List<Object> args) throws Exception
    {
        if (target == null)
            return null;
        if (target instanceof Enum && args.isEmpty() && name.equals("name"))
            return ((Enum<?>) target).name();
        for (Method m : target.getClass().getMethods())
        {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size() || Modifier.isStatic(m.getModifiers()))
                continue;
            Object[] values = new Object[args.size()];
            try
            {
                for (int i = 0; i < values.length; i++)
                    values[i] = DataConvert.convertValue(m.getGenericParameterTypes()[i], args.get(i));
            }
            catch (RuntimeException ex)
            {
                continue;
            }
            return accessible(m).invoke(target, values);
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name + "/" + args.size());
    }

    /**
     * The same method declared by a public type (a public method of a non-public class cannot be invoked).
     */
    private static Method accessible(Method m)
    {
        if (Modifier.isPublic(m.getDeclaringClass().getModifiers()))
            return m;
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass())
        {
            types.add(c);
            types.addAll(allInterfaces(c));
        }
        for (Class<?> c : types)
        {
            if (!Modifier.isPublic(c.getModifiers()))
                continue;
            try
            {
                return c.getMethod(m.getName(), m.getParameterTypes());
            }
            catch (NoSuchMethodException ex)
            {
                // not declared there
            }
        }
        return m;
    }

    private static List<Class<?>> allInterfaces(Class<?> c)
    {
        List<Class<?>> result = new ArrayList<Class<?>>();
        for (Class<?> i : c.getInterfaces())
        {
            result.add(i);
            result.addAll(allInterfaces(i));
        }
        return result;
    }

    private static String str(Object value)
    {
        return value == null ? "null" : DataConvert.toString(value);
    }

    private static Number number(Object value)
    {
        if (value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value == null || value.toString().trim().isEmpty())
            return 0;
        String s = value.toString().trim();
        return s.contains(".") ? (Number) Double.valueOf(s) : (Number) Long.valueOf(s);
    }

    private static boolean integral(Number n)
    {
        return !(n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal);
    }

    private static Object arithmetic(char op, Number a, Number b)
    {
        if (integral(a) && integral(b) && !(op == '/' && b.longValue() != 0 && a.longValue() % b.longValue() != 0))
        {
            long x = a.longValue();
            long y = b.longValue();
            switch (op)
            {
                case '+':
                    return x + y;
                case '-':
                    return x - y;
                case '*':
                    return x * y;
                case '/':
                    return x / y;
                default:
                    return x % y;
            }
        }
        double x = a.doubleValue();
        double y = b.doubleValue();
        switch (op)
        {
            case '+':
                return x + y;
            case '-':
                return x - y;
            case '*':
                return x * y;
            case '/':
                return x / y;
            default:
                return x % y;
        }
    }

    /**
     * Equality across types: numbers by value, booleans with numbers and text, enums by name or text.
     */
    public static boolean same(Object a, Object b)
    {
        if (a == null || b == null)
            return a == b;
        if (a.equals(b))
            return true;
        if (a instanceof Enum || b instanceof Enum)
        {
            Object e = a instanceof Enum ? a : b;
            Object o = e == a ? b : a;
            if (o instanceof Number)
                return ((Enum<?>) e).ordinal() == ((Number) o).intValue();
            return ((Enum<?>) e).name().equals(o.toString()) || e.toString().equals(o.toString());
        }
        if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean)
        {
            try
            {
                return number(a).doubleValue() == number(b).doubleValue();
            }
            catch (RuntimeException ex)
            {
                return a.toString().equals(b.toString());
            }
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b)
    {
        if (a == null || b == null)
            return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number || b instanceof Number)
            return Double.compare(number(a).doubleValue(), number(b).doubleValue());
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    /**
     * The number of items of a collection, map or array value; -1 for other values.
     */
    public static int size(Object value)
    {
        if (value instanceof Collection)
            return ((Collection<?>) value).size();
        if (value instanceof Map)
            return ((Map<?, ?>) value).size();
        if (value != null && value.getClass().isArray())
            return Array.getLength(value);
        return -1;
    }
}
