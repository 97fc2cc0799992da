// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

/**
 * Thrown when a remote restful call answers with an error code and message.
 */
public class RestfulException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String code;

    public RestfulException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    /**
     * Returns the error code the remote side sent.
     */
    public String getCode()
    {
        return code;
    }
}
