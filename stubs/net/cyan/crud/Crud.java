// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;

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
        return null;
    }

    private Object view;

    /**
     * The view of this crud, built by {@link #createView()} the first time it is asked for.
     */
    @NotSerialized
    public Object getView() throws Exception
    {
        if (view == null)
        {
            view = createView();
            // a view that keeps its crud learns it here
            try
            {
                if (view != null && view.getClass().getMethod("getCrud").invoke(view) == null)
                    view.getClass().getMethod("setCrud", Object.class).invoke(view, this);
            }
            catch (NoSuchMethodException ex)
            {
                // the view does not keep its crud
            }
        }
        return view;
    }

    /**
     * The choices of a field that the crud's @Select method gives for the values the request binds to the crud,
     * as [value, text] pairs: a form offers them again when a value they depend on changes.
     */
    @ObjectResult
    public java.util.List<String[]> selectOptions(String field) throws Exception
    {
        return net.cyan.crud.view.ViewRenderer.selectOptions(this, field);
    }

    /**
     * Builds the view this crud is shown with; subclasses override it.
     */
    protected Object createView() throws Exception
    {
        return null;
    }
}
