// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

/**
 * The injection container: holds the beans and resolves them by type.
 */
public class BeanContainer
{
    /**
     * Returns the application's container.
     */
    public static BeanContainer getContainer()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the bean of the given type and name, or null if there is none.
     */
    public <T> T get(Class<T> type, String name) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns every bean that is of the given type.
     */
    public <T> java.util.List<T> getList(Class<T> type) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the bean of the given type visible in this container, or null if there is none.
     *
     * @param type the bean type
     * @param <T>  the bean type
     * @return the bean, or null
     * @throws Exception if the bean cannot be created
     */
    public <T> T get(Class<T> type) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
