// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The values kept in the session of a request.
 */
public class RequestSession
{
    private final HttpSession session;

    public RequestSession(HttpSession session)
    {
        this.session = session;
    }

    /**
     * Returns the session of the request, or null if it has none.
     */
    public static RequestSession getSession(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        return session == null ? null : new RequestSession(session);
    }

    public Object get(String name)
    {
        return session.getAttribute(name);
    }

    public void set(String name, Object value)
    {
        session.setAttribute(name, value);
    }

    public void remove(String name)
    {
        session.removeAttribute(name);
    }
}
