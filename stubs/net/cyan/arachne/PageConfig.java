// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * The configuration of the page dispatcher.
 */
public class PageConfig
{
    private static PageValidator validator = new PageValidator();

    public static PageValidator getValidator()
    {
        return validator;
    }
}
