// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind.dialect;

/**
 * The SQL dialect of a kind of database.
 */
public abstract class Dialect
{
    /**
     * Name of the dialect, e.g. "mysqldialect".
     */
    public abstract String getName();

    /**
     * Quotes a table or column name as the database requires when it is a reserved word.
     */
    public abstract String transferKeyWord(String name);
}
