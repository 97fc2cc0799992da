// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The request the dispatcher is serving on a thread: its request, response, session and the page method it calls.
 */
public class RequestContext
{
    /**
     * The session attribute prefix under which progress infos are kept for polling requests.
     */
    static final String PROGRESS_PREFIX = "net.cyan.arachne.progress.";

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private static final Map<Thread, RequestContext> BY_THREAD = new ConcurrentHashMap<>();

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    private Class<?> pageClass;

    private PageMethod pageMethod;

    private Object page;

    private final Map<Class<?>, ProgressInfo> progressInfos = new HashMap<>();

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
        if (thread == Thread.currentThread())
            return CURRENT.get();
        return BY_THREAD.get(thread);
    }

    /**
     * Binds a new context for the request to the current thread (done by the dispatcher).
     */
    static RequestContext bind(HttpServletRequest request, HttpServletResponse response)
    {
        RequestContext context = new RequestContext(request, response);
        CURRENT.set(context);
        BY_THREAD.put(Thread.currentThread(), context);
        return context;
    }

    /**
     * Removes the current thread's context.
     */
    static void unbind()
    {
        CURRENT.remove();
        BY_THREAD.remove(Thread.currentThread());
    }

    void setPage(Class<?> pageClass, PageMethod pageMethod)
    {
        this.pageClass = pageClass;
        this.pageMethod = pageMethod;
    }

    void setPage(Object page)
    {
        this.page = page;
    }

    /**
     * Returns the page object serving the request (null before it is made).
     */
    public Object getPage()
    {
        return page;
    }

    /**
     * Returns the session of the request, created if it has none.
     */
    public HttpSession getSession()
    {
        return request.getSession(true);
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
     * Returns the request parameters as the page's values are bound from them, a multipart body's text fields
     * among them.
     */
    public Map<String, String[]> getParameters()
    {
        return RequestBinder.parameters(request);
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
        RequestBinder.bindParameters(request, form, prefix);
    }

    /**
     * Returns the progress information of the given type bound to this request.
     */
    @SuppressWarnings("unchecked")
    public <T extends ProgressInfo> T getProgressInfo(Class<T> type)
    {
        // one fresh instance per request, kept in the session where the progress service reads it
        ProgressInfo info = progressInfos.get(type);
        if (info == null)
        {
            try
            {
                info = type.getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException ex)
            {
                throw new IllegalStateException("cannot create progress info " + type.getName(), ex);
            }
            progressInfos.put(type, info);
            getSession().setAttribute(PROGRESS_PREFIX + type.getName(), info);
        }
        return (T) info;
    }

    /**
     * Returns the class of the page the request calls.
     */
    public Class<?> getPageClass()
    {
        return pageClass;
    }

    /**
     * Returns the service method the request calls.
     */
    public PageMethod getPageMethod()
    {
        return pageMethod;
    }

    /**
     * Returns the handler that tells errors from expected failures: validation failures and
     * exceptions with a message for the user are not errors.
     */
    public ExceptionHandler getExceptionHandler()
    {
        return ex -> !PageConfig.getValidator().isValidateException(ex)
                && !(ex instanceof net.cyan.commons.util.MessageException) && PageValidator.displayMessage(ex) == null;
    }
}
