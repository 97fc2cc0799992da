// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * Error raised by the flow engine (e.g. a step that does not exist).
 */
public class WorkFlowException extends Exception
{
    private static final long serialVersionUID = 1L;

    public WorkFlowException(String message)
    {
        super(message);
    }

    public WorkFlowException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
