// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.exts;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Checks request parameters against unsafe content, except for the urls registered as not checked.
 */
public class ParameterCheck
{
    private static final Set<String> noCheckUrls = new CopyOnWriteArraySet<>();

    /**
     * Registers a url (a trailing "*" matches every url under the path) whose parameters are not checked.
     */
    public static void addNoCheckURL(String url)
    {
        noCheckUrls.add(url);
    }
}
