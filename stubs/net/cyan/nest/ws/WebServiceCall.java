// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.ws;

/**
 * A web service client: the remote address its SOAP calls are sent to.
 */
public class WebServiceCall
{
    private final String address;

    public WebServiceCall(String address)
    {
        this.address = address;
    }

    /**
     * Returns the endpoint address of the remote service.
     */
    public String getAddress()
    {
        return address;
    }
}
