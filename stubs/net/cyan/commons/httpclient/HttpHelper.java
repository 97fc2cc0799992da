// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

/**
 * Makes requests to one server through a client (sharing its cookies).
 */
public class HttpHelper
{
    private final HttpClient client;

    private final String server;

    public HttpHelper(HttpClient client, String server)
    {
        this.client = client;
        this.server = server;
    }

    public String getServer()
    {
        return server;
    }

    /**
     * A request for a path on the server with the given method (GET, POST, ...).
     */
    public HttpRequest request(String path, String method)
    {
        String url = server.endsWith("/") && path.startsWith("/") ? server + path.substring(1) : server + path;
        return new HttpRequest(client, url, method);
    }
}
