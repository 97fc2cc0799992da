// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

/**
 * A restful client: the client type whose abstract methods are turned into remote calls.
 */
public class ServiceCall
{
    private final Class<?> type;

    public ServiceCall(Class<?> type)
    {
        this.type = type;
    }

    /**
     * Returns the client type (the class declaring the call methods).
     */
    public Class<?> getType()
    {
        return type;
    }
}
