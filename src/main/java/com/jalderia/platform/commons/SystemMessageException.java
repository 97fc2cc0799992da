/*
 * Runtime exception carrying two texts: the ordinary message for logs, and a display key whose
 * resource template, filled from positional args or a name map, gives the user text. The public
 * constructors differ only in which cause, map or array they pass to the private one, which stores
 * at most one kind of argument.
 */
package com.jalderia.platform.commons;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带有显示消息的系统异常：显示消息由消息key和参数得到，给用户看；
 * getMessage返回内部消息，用于日志
 */
public class SystemMessageException extends RuntimeException
{
    private static final long serialVersionUID = -1409785623174028533L;

    /**
     * Matches ${name} and {name}; the name is everything up to the first closing brace.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("\\$?\\{([^}]+)}");

    /**
     * 显示消息的key或模板
     */
    private final String displayKey;

    private final Object[] args;

    private final Map<?, ?> argMap;

    public SystemMessageException(String displayKey, String message)
    {
        this(displayKey, message, null, null, (Object[]) null);
    }

    /**
     * Here the message doubles as the display key.
     */
    public SystemMessageException(String message, Throwable cause)
    {
        this(message, message, cause, null, (Object[]) null);
    }

    public SystemMessageException(String displayKey, String message, Throwable cause)
    {
        this(displayKey, message, cause, null, (Object[]) null);
    }

    public SystemMessageException(String displayKey, String message, Map<?, ?> args)
    {
        this(displayKey, message, null, args, (Object[]) null);
    }

    public SystemMessageException(String displayKey, String message, Throwable cause, Map<?, ?> args)
    {
        this(displayKey, message, cause, args, (Object[]) null);
    }

    public SystemMessageException(String displayKey, String message, Object... args)
    {
        this(displayKey, message, null, null, args);
    }

    public SystemMessageException(String displayKey, String message, Throwable cause, Object... args)
    {
        this(displayKey, message, cause, null, args);
    }

    private SystemMessageException(String displayKey, String message, Throwable cause, Map<?, ?> argMap,
                                   Object[] args)
    {
        super(message, cause);
        this.displayKey = displayKey;
        this.argMap = argMap;
        this.args = args;
    }

    /**
     * 原始的消息key
     */
    protected String getDisplayKey()
    {
        return displayKey;
    }

    /**
     * 给用户看的消息：key对应的消息模板，用参数填充；参数为Map时用${name}或{name}按名称填充
     */
    public String getDisplayMessage()
    {
        // Without a display key there is no user text, and null is returned.
        if (displayKey == null)
            return null;

        if (argMap == null)
            return Tools.getMessage(displayKey, args == null ? new Object[0] : args);

        // Called without arguments, getMessage only resolves the key to its template, so names are
        // filled here alone.
        String pattern = Tools.getMessage(displayKey);
        Matcher matcher = NAME_PATTERN.matcher(pattern);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find())
        {
            String name = matcher.group(1).trim();
            // Only String keys can match, since the name is a String. With map {count=3}, the
            // template 共{count}条 becomes 共3条, while {0} stays literal unless the map has the key
            // "0".
            if (argMap.containsKey(name))
            {
                Object value = argMap.get(name);
                // quoteReplacement keeps $ and backslash in values literal; a null value becomes
                // empty text.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(value == null ? "" : value.toString()));
            }
            else
            {
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }
}
