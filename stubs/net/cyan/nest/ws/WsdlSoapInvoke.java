// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.ws;

/**
 * One incoming SOAP call: its input header, its response bytes and its error, if any.
 */
public class WsdlSoapInvoke
{
    private Object header;

    private byte[] outputBytes;

    private Throwable error;

    /**
     * Returns the input SOAP header, bound to the interceptor's input header type.
     */
    public Object getHeader()
    {
        return header;
    }

    public void setHeader(Object header)
    {
        this.header = header;
    }

    /**
     * Returns the response bytes written for the call.
     */
    public byte[] getOutputBytes()
    {
        return outputBytes;
    }

    public void setOutputBytes(byte[] outputBytes)
    {
        this.outputBytes = outputBytes;
    }

    /**
     * Returns the error the call ended with, or null if it succeeded.
     */
    public Throwable getError()
    {
        return error;
    }

    public void setError(Throwable error)
    {
        this.error = error;
    }
}
