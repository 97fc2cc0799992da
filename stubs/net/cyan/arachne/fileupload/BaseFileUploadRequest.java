// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne.fileupload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * An upload request whose parameters are the ones read from its body.
 */
public class BaseFileUploadRequest extends HttpServletRequestWrapper
{
    private final Map<String, List<String>> parameters = new LinkedHashMap<>();

    public BaseFileUploadRequest(HttpServletRequest request)
    {
        super(request);
    }

    /**
     * Adds a value to a parameter.
     */
    public void addParameter(String name, String value)
    {
        parameters.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    @Override
    public String getParameter(String name)
    {
        List<String> values = parameters.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    @Override
    public String[] getParameterValues(String name)
    {
        List<String> values = parameters.get(name);
        return values == null ? null : values.toArray(new String[0]);
    }

    @Override
    public Map<String, String[]> getParameterMap()
    {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : parameters.entrySet())
            map.put(e.getKey(), e.getValue().toArray(new String[0]));
        return Collections.unmodifiableMap(map);
    }

    @Override
    public Enumeration<String> getParameterNames()
    {
        return Collections.enumeration(parameters.keySet());
    }
}
