// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.fulltext;

import net.cyan.thunwind.PersistenceManager;

/**
 * Base of the jobs that build the full-text index of entity classes.
 */
public abstract class FullTextIndexGenerator
{
    protected FullTextIndexGenerator()
    {
    }

    /**
     * Builds the full-text index of all rows of the entity class in the given manager.
     */
    protected void indexFullText(Class<?> type, PersistenceManager manager) throws Exception
    {
        // the stand-in keeps no full-text index: text searches run as "like" conditions
    }
}
