// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

/**
 * Root of all crud pages: a page object that builds its view and forwards to a template.
 */
public abstract class Crud
{
    /**
     * Checks that the crud service bound to the current thread has been released, releasing it if not.
     *
     * @return true when nothing was left bound to the thread
     */
    public static boolean checkAndRelease()
    {
        return true;
    }

    /**
     * The forward (template page) requested for this crud.
     */
    public String getForward()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Builds the view this crud is shown with; subclasses override it.
     */
    protected Object createView() throws Exception
    {
        return null;
    }
}
