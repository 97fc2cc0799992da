// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.fulltext;

import java.util.List;

/**
 * The full-text index engine of a persistence manager.
 */
public interface FullTextEngine
{
    /**
     * Splits a query text into the tokens the index is searched with.
     */
    List<String> queryToken(String text);
}
