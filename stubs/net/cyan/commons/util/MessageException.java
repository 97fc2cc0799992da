// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * An error whose message is meant to be shown to the user as it is.
 */
public class MessageException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public MessageException(String message)
    {
        super(message);
    }

    public MessageException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public String getDisplayMessage()
    {
        return getMessage();
    }
}
