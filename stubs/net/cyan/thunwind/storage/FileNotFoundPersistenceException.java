// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.storage;

/**
 * Thrown when the stored file of a file column is missing.
 */
public class FileNotFoundPersistenceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FileNotFoundPersistenceException(String message)
    {
        super(message);
    }

    public FileNotFoundPersistenceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
