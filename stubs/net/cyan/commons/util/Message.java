// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.io.Serializable;

/**
 * A message given by a key (or plain text) and its arguments, rendered by the language layer.
 */
public class Message implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String key;

    private final Object[] args;

    public Message(String key, Object... args)
    {
        this.key = key;
        this.args = args;
    }

    public String getKey()
    {
        return key;
    }

    public Object[] getArgs()
    {
        return args;
    }

    @Override
    public String toString()
    {
        return args == null || args.length == 0 ? key : java.text.MessageFormat.format(key, args);
    }
}
