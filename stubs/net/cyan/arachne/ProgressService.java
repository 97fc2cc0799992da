// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Answers {@code /net/cyan/arachne/progress?type=<progress info class, full or simple name>} with the JSON
 * progress ({@code progressName}, {@code percentage}, {@code description}) of the session's running request
 * that took that progress info through {@link RequestContext#getProgressInfo(Class)}.
 */
final class ProgressService
{
    static final String URL = "/net/cyan/arachne/progress";

    private ProgressService()
    {
    }

    static void write(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String type = request.getParameter("type");
        HttpSession session = request.getSession(false);
        ProgressInfo info = null;
        if (session != null && type != null)
        {
            for (String name : Collections.list(session.getAttributeNames()))
            {
                if (name.startsWith(RequestContext.PROGRESS_PREFIX)
                        && (name.endsWith("." + type) || name.equals(RequestContext.PROGRESS_PREFIX + type)))
                    info = (ProgressInfo) session.getAttribute(name);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        if (info != null)
        {
            result.put("progressName", info.getProgressName());
            result.put("percentage", info.getPercentage());
            result.put("description", info.getDescription());
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(PageRenderer.json(result));
    }
}
