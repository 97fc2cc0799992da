// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Per-request crud data.
 */
public class CrudContext
{
    private String refererAction;

    /**
     * The crud action of the page the request came from.
     */
    public String getRefererAction()
    {
        return refererAction;
    }

    public void setRefererAction(String refererAction)
    {
        this.refererAction = refererAction;
    }
}
