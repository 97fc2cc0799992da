// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * Implemented by a page that turns an exception thrown by one of its service methods into a result.
 */
public interface CatchIntercept
{
    /**
     * Returns the object sent back in place of the failed call's result.
     */
    Object catchHandle(Throwable ex) throws Exception;
}
