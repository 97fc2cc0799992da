// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util.io;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet request and URL helpers. Request URIs are given without the context path.
 */
public class WebUtils
{
    /**
     * URL-encodes with UTF-8.
     */
    public static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Appends name=value (encoded) to the url's query string.
     */
    public static String encodeParameter(String url, String name, String value)
    {
        return url + (url.indexOf('?') < 0 ? '?' : '&') + encode(name) + '=' + (value == null ? "" : encode(value));
    }

    public static String getCharset(HttpServletRequest request)
    {
        String charset = request.getCharacterEncoding();
        return charset == null ? "UTF-8" : charset;
    }

    /**
     * The value of the named cookie, or null.
     */
    public static String getCookie(HttpServletRequest request, String name)
    {
        Cookie[] cookies = request.getCookies();
        if (cookies != null && name != null)
        {
            for (Cookie cookie : cookies)
            {
                if (name.equals(cookie.getName()))
                    return cookie.getValue();
            }
        }

        return null;
    }

    /**
     * Sets a session cookie for the application's context path, http-only.
     */
    public static void setCookie(HttpServletResponse response, HttpServletRequest request, String name, String value)
    {
        Cookie cookie = new Cookie(name, value);
        String path = request.getContextPath();
        cookie.setPath(path == null || path.isEmpty() ? "/" : path);
        cookie.setHttpOnly(true);
        cookie.setSecure(request.isSecure());
        response.addCookie(cookie);
    }

    /**
     * The file name of a Content-Disposition header, preferring the encoded filename* form.
     */
    public static String getFileNameFromContentDisposition(String disposition)
    {
        String plain = null;
        for (String part : disposition.split(";"))
        {
            part = part.trim();
            String lower = part.toLowerCase();
            if (lower.startsWith("filename*="))
            {
                String v = part.substring(10).replace("\"", "");
                int i = v.indexOf("''");
                String charset = i > 0 ? v.substring(0, i) : "UTF-8";
                try
                {
                    return URLDecoder.decode(i >= 0 ? v.substring(i + 2) : v, charset);
                }
                catch (UnsupportedEncodingException ex)
                {
                    return URLDecoder.decode(v, StandardCharsets.UTF_8);
                }
            }
            if (lower.startsWith("filename="))
            {
                plain = part.substring(9).trim();
                if (plain.startsWith("\"") && plain.endsWith("\"") && plain.length() >= 2)
                    plain = plain.substring(1, plain.length() - 1);
                try
                {
                    plain = URLDecoder.decode(plain, "UTF-8");
                }
                catch (UnsupportedEncodingException | IllegalArgumentException ex)
                {
                    // keep the name as given
                }
            }
        }

        return plain;
    }

    /**
     * The browser named by the User-Agent header.
     */
    public static String getNavigator(HttpServletRequest request)
    {
        String agent = request.getHeader("User-Agent");
        if (agent == null)
            return "unknown";
        if (agent.contains("Edg/"))
            return "Edge";
        if (agent.contains("MSIE") || agent.contains("Trident/"))
            return "IE";
        if (agent.contains("Firefox/"))
            return "Firefox";
        if (agent.contains("Chrome/"))
            return "Chrome";
        if (agent.contains("Safari/"))
            return "Safari";
        return "other";
    }

    /**
     * The operating system named by the User-Agent header.
     */
    public static String getOS(HttpServletRequest request)
    {
        String agent = request.getHeader("User-Agent");
        if (agent == null)
            return "unknown";
        if (agent.contains("Android"))
            return "Android";
        if (agent.contains("iPhone") || agent.contains("iPad"))
            return "iOS";
        if (agent.contains("Windows"))
            return "Windows";
        if (agent.contains("Mac OS"))
            return "Mac OS";
        if (agent.contains("Linux"))
            return "Linux";
        return "other";
    }

    /**
     * The client address, taken from X-Forwarded-For when a proxy set it.
     */
    public static String getRemoteAddr(HttpServletRequest request)
    {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty())
            return forwarded.split(",")[0].trim();

        return request.getRemoteAddr();
    }

    private static String stripContextPath(HttpServletRequest request, String uri)
    {
        String contextPath = request.getContextPath();
        if (contextPath != null && !contextPath.isEmpty() && uri.startsWith(contextPath))
            return uri.substring(contextPath.length());

        return uri;
    }

    /**
     * The URI of this (possibly forwarded or included) request, without the context path.
     */
    public static String getRequestURI(HttpServletRequest request)
    {
        return stripContextPath(request, request.getRequestURI());
    }

    /**
     * The URI the client asked for, before any forward, without the context path.
     */
    public static String getOriginalRequestURI(HttpServletRequest request)
    {
        Object forwarded = request.getAttribute("javax.servlet.forward.request_uri");
        return stripContextPath(request, forwarded == null ? request.getRequestURI() : forwarded.toString());
    }

    /**
     * The full URL of the request with the given query string (the request's own when null).
     */
    public static String getRequestUrl(HttpServletRequest request, String queryString)
    {
        String query = queryString == null ? request.getQueryString() : queryString;
        StringBuffer url = request.getRequestURL();
        if (query != null && !query.isEmpty())
            url.append('?').append(query);
        return url.toString();
    }
}
