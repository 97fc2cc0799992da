// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards to and includes pages within the current request.
 */
public class ForwardContext
{
    private final HttpServletRequest request;

    private final HttpServletResponse response;

    public ForwardContext(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }

    /**
     * Includes the output of the page into the current response.
     */
    public void include(String page) throws Exception
    {
        request.getRequestDispatcher(page).include(request, response);
    }
}
