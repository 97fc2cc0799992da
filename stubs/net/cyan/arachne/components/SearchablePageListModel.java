// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

import java.util.Collection;

/**
 * A list model whose items can be searched by text.
 */
public interface SearchablePageListModel<T>
{
    boolean isSearchable() throws Exception;

    /**
     * Returns the items that match the text.
     */
    Collection<T> search(String text) throws Exception;
}
