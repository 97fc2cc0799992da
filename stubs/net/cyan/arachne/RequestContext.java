// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request the dispatcher is serving on a thread: its request, response, session and the page method it calls.
 */
public class RequestContext
{
    private final HttpServletRequest request;

    private final HttpServletResponse response;

    protected RequestContext(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }

    /**
     * Returns the context of the request served by the current thread, or null outside a request.
     */
    public static RequestContext getContext()
    {
        return getContext(Thread.currentThread());
    }

    /**
     * Returns the context of the request served by the thread, or null if it serves none.
     */
    public static RequestContext getContext(Thread thread)
    {
        // stand-in: no dispatcher yet, so no thread is serving a request
        return null;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    /**
     * Returns the value of a request parameter.
     */
    public String get(String name)
    {
        return request.getParameter(name);
    }

    /**
     * Returns the url of the request, with its query string.
     */
    public String getUrl()
    {
        String query = request.getQueryString();
        String url = request.getRequestURL().toString();
        return query == null ? url : url + "?" + query;
    }

    public String getRemoteAddr()
    {
        return request.getRemoteAddr();
    }

    /**
     * Returns the file system path of a path in the web application.
     */
    public String getRealPath(String path)
    {
        return request.getServletContext().getRealPath(path);
    }

    public void setSessionAttribute(String name, Object value)
    {
        request.getSession().setAttribute(name, value);
    }

    /**
     * Keeps a value in the request's session, where RequestSession reads it.
     */
    public void setRequestSessionValue(String name, Object value)
    {
        request.getSession().setAttribute(name, value);
    }

    public void redirect(String url) throws Exception
    {
        response.sendRedirect(url);
    }

    public ForwardContext getForwardContext()
    {
        return new ForwardContext(request, response);
    }

    /**
     * Fills the form's properties from the request parameters whose names start with the prefix.
     */
    public void fillForm(Object form, String prefix) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the progress information of the given type bound to this request.
     */
    public <T extends ProgressInfo> T getProgressInfo(Class<T> type)
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the class of the page the request calls.
     */
    public Class<?> getPageClass()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Returns the service method the request calls.
     */
    public PageMethod getPageMethod()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public ExceptionHandler getExceptionHandler()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
