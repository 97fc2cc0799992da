// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.components;

import java.util.Collection;

/**
 * The items that a page list component shows, with their ids and texts.
 */
public interface PageListModel<T>
{
    Collection<T> getItems() throws Exception;

    String getId(T item) throws Exception;

    String toString(T item) throws Exception;
}
