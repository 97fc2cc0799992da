// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.ws.wsdl;

/**
 * An operation of a WSDL port type.
 */
public class WsdlOperation
{
    private final String name;

    public WsdlOperation(String name)
    {
        this.name = name;
    }

    /**
     * Returns the operation name.
     */
    public String getName()
    {
        return name;
    }
}
