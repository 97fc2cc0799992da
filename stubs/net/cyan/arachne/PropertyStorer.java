// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * Saves and loads named page properties that outlive a request (for example in the user's settings).
 */
public interface PropertyStorer
{
    void save(String name, Object value) throws Exception;

    /**
     * Returns the stored value converted to the type, or null if none is stored.
     */
    <T> T load(String name, Class<T> type) throws Exception;
}
