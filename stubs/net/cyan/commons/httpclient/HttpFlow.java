// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A scripted sequence of HTTP exchanges with one server, run by {@link #call()} with named
 * arguments.
 */
public abstract class HttpFlow
{
    private final Map<String, Object> args = new LinkedHashMap<>();

    private String server;

    private HttpClient client = new HttpClient();

    public Map<String, Object> getArgs()
    {
        return args;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public HttpClient getClient()
    {
        return client;
    }

    public void setClient(HttpClient client)
    {
        this.client = client;
    }

    /**
     * Runs the flow and returns its result.
     */
    public abstract Object call() throws Exception;
}
