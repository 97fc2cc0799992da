// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * What the dispatcher knows about a page class: its type and the url it is mapped to.
 */
public class PageClass
{
    private final Class<?> type;

    public PageClass(Class<?> type)
    {
        this.type = type;
    }

    /**
     * Returns the page class mapped to the url.
     */
    public static PageClass getClassInfo(String url)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the url a page class is mapped to when its Service annotation names none.
     */
    public static String getDefaultUrl(Class<?> c)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public Class<?> getType()
    {
        return type;
    }
}
