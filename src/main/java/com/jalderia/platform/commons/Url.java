/*
 * Parses a URL pattern into a path regex, an optional method and required query parameters, then
 * tests URLs against it. The constructor splits off the query at the first '?', compiles the path
 * with toRegex and records each query item as a required name with an optional value. The matches
 * overloads funnel down to one check. A servlet request has its context path stripped, and a raw
 * URL has its query split off and decoded into a name-to-values map. The final overload checks
 * method, then path, then each required parameter.
 */
package com.jalderia.platform.commons;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * url模式：路径部分"*"匹配任意字符，"{name}"匹配一段路径；
 * 查询部分"a=1"要求参数a的值为1，"a"或"a="只要求参数a存在；
 * 方法为空时匹配任意请求方法
 */
public class Url
{
    private final String path;

    private final String method;

    private final Pattern pattern;

    /**
     * 要求的参数，值为null表示只要求参数存在
     */
    private final Map<String, String> parameters;

    public Url(String url, String method)
    {
        String query = null;
        int index = url.indexOf('?');
        if (index >= 0)
        {
            query = url.substring(index + 1);
            url = url.substring(0, index);
        }

        this.path = url;
        // A blank method is stored as null, which later matches any method.
        this.method = method == null || method.trim().isEmpty() ? null : method.trim();
        this.pattern = Pattern.compile(toRegex(url));

        Map<String, String> map = new HashMap<String, String>();
        if (query != null)
        {
            for (String item : query.split("&"))
            {
                if (item.isEmpty())
                    continue;

                // For "a=1" the value is "1"; for "a=" the '=' is the last character, so the value
                // is null, the same as a bare "a". A repeated name keeps only its last entry.
                int i = item.indexOf('=');
                if (i < 0)
                    map.put(item, null);
                else
                    map.put(item.substring(0, i), i == item.length() - 1 ? null : item.substring(i + 1));
            }
        }
        this.parameters = map;
    }

    private static String toRegex(String path)
    {
        StringBuilder builder = new StringBuilder();
        int start = 0;
        for (int i = 0; i < path.length(); i++)
        {
            char c = path.charAt(i);
            if (c == '*')
            {
                builder.append(Pattern.quote(path.substring(start, i))).append(".*");
                start = i + 1;
            }
            else if (c == '{')
            {
                int end = path.indexOf('}', i);
                // A '{' with no later '}' is left in place and ends up quoted as literal text.
                if (end > 0)
                {
                    builder.append(Pattern.quote(path.substring(start, i))).append("[^/]*");
                    i = end;
                    start = end + 1;
                }
            }
        }
        builder.append(Pattern.quote(path.substring(start)));

        return builder.toString();
    }

    /**
     * 路径中第一个通配符之前的部分
     */
    public String getPrefix()
    {
        int index = path.length();
        int i = path.indexOf('*');
        if (i >= 0)
            index = i;
        i = path.indexOf('{');
        if (i >= 0 && i < index)
            index = i;

        return path.substring(0, index);
    }

    public boolean matches(HttpServletRequest request)
    {
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath();
        // Only a non-empty context path that actually prefixes the URI is removed, so patterns are
        // matched against the path inside the application.
        if (contextPath != null && !contextPath.isEmpty() && uri.startsWith(contextPath))
            uri = uri.substring(contextPath.length());

        return matches(uri, request.getParameterMap(), request.getMethod());
    }

    public boolean matches(String url)
    {
        return matches(url, (String) null);
    }

    public boolean matches(String url, String method)
    {
        String query = null;
        int index = url.indexOf('?');
        if (index >= 0)
        {
            query = url.substring(index + 1);
            url = url.substring(0, index);
        }

        return matches(url, query, method);
    }

    public boolean matches(String path, String query, String method)
    {
        Map<String, String[]> parameterMap = new HashMap<String, String[]>();
        if (query != null)
        {
            Map<String, List<String>> lists = new HashMap<String, List<String>>();
            for (String item : query.split("&"))
            {
                if (item.isEmpty())
                    continue;

                int i = item.indexOf('=');
                // Names and values are URL-decoded. A bare name gets an empty-string value, which
                // still satisfies a presence-only requirement; repeated names collect every value
                // in order.
                String name = decode(i < 0 ? item : item.substring(0, i));
                String value = i < 0 ? "" : decode(item.substring(i + 1));
                lists.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
            }

            for (Map.Entry<String, List<String>> entry : lists.entrySet())
                parameterMap.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }

        return matches(path, parameterMap, method);
    }

    private static String decode(String s)
    {
        try
        {
            // Input that cannot be decoded, such as a malformed percent escape, falls back to the
            // raw text instead of failing the match.
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (Exception ex)
        {
            return s;
        }
    }

    public boolean matches(String path, Map<String, String[]> parameterMap, String method)
    {
        // The method is checked only when both this pattern and the caller give one, and the
        // comparison ignores case.
        if (this.method != null && method != null && !this.method.equalsIgnoreCase(method))
            return false;

        // The regex must cover the whole path, not just a prefix of it.
        if (path == null || !pattern.matcher(path).matches())
            return false;

        if (parameters.isEmpty())
            return true;

        if (parameterMap == null)
            parameterMap = Collections.emptyMap();

        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            // Each required name must be present with at least one value, and a required value
            // must equal one of the given values exactly.
            String[] values = parameterMap.get(entry.getKey());
            if (values == null || values.length == 0)
                return false;

            String value = entry.getValue();
            if (value != null)
            {
                boolean found = false;
                for (String s : values)
                {
                    if (value.equals(s))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                    return false;
            }
        }

        return true;
    }
}
