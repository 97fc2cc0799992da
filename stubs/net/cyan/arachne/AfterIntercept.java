// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * Implemented by a page that post-processes the result of each of its service methods.
 */
public interface AfterIntercept
{
    /**
     * Returns the object sent back in place of the service method's result.
     */
    Object after(Object result) throws Exception;
}
