// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * Decides how the dispatcher treats the exceptions thrown by service methods.
 */
public interface ExceptionHandler
{
    /**
     * Tells whether the exception is an error (to be logged) rather than an expected failure.
     */
    boolean isError(Throwable ex);
}
