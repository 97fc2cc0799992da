// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Thrown when a crud cannot do what was asked of it.
 */
public class CrudException extends Exception
{
    public CrudException(String message)
    {
        super(message);
    }
}
