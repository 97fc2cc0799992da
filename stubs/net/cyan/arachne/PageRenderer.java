// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.arachne.annotation.ContentType;
import net.cyan.arachne.annotation.EmptyResult;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Forwards;
import net.cyan.arachne.annotation.Json;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.PlainText;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.PropertyInfo;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.crud.view.CrudView;

import org.apache.tika.Tika;

/**
 * Writes the result of a page method: @Redirect redirects; @ObjectResult/@Json answer JSON; a file is
 * downloaded; content (Inputable) and raw bytes are the body; a crud view object answers plain HTML; a String
 * names a forward (the @Forward of that name, a view file, or {@code /WEB-INF/views/<name>.html}) rendered with
 * {@code ${property}} replaced by the page's values ({@code ${view}} by its view), else is sent as text; numbers
 * and booleans are text; other objects are JSON. Without a result a crud page shows its view.
 */
final class PageRenderer
{
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    private PageRenderer()
    {
    }

    static void render(HttpServletRequest request, HttpServletResponse response, Object page, Method method,
                       Object result) throws Exception
    {
        ContentType contentType = method.getAnnotation(ContentType.class);
        if (method.getAnnotation(EmptyResult.class) != null)
            return;
        if (method.getAnnotation(Redirect.class) != null)
        {
            if (result != null)
            {
                String url = result.toString();
                if (url.startsWith("/") && !url.startsWith("//"))
                    url = request.getContextPath() + url;
                response.sendRedirect(url);
            }
            return;
        }
        if (result instanceof InputFile)
        {
            download(request, response, (InputFile) result);
            return;
        }
        if (result instanceof net.cyan.commons.util.Inputable && method.getAnnotation(ObjectResult.class) == null
                && method.getAnnotation(Json.class) == null)
        {
            // content (e.g. a converted document) is the body, as raw bytes are
            try (InputStream in = ((net.cyan.commons.util.Inputable) result).getInputStream())
            {
                result = in.readAllBytes();
            }
        }
        if (result instanceof byte[] && method.getAnnotation(ObjectResult.class) == null
                && method.getAnnotation(Json.class) == null)
        {
            // raw bytes (an image, a file) are the body, typed by their content when no type is given
            byte[] bytes = (byte[]) result;
            String type = contentType != null && !contentType.value().isEmpty() ? contentType.value()
                    : java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(bytes));
            response.setContentType(type == null ? "application/octet-stream" : type);
            response.setContentLength(bytes.length);
            response.getOutputStream().write(bytes);
            return;
        }
        if (method.getAnnotation(PlainText.class) != null)
        {
            write(response, contentType, "text/plain", result == null ? "" : DataConvert.toString(result));
            return;
        }
        if (method.getAnnotation(ObjectResult.class) != null || method.getAnnotation(Json.class) != null)
        {
            write(response, contentType, "application/json",
                    method.getReturnType() == void.class && result == null ? "" : json(result));
            return;
        }
        if (result == null || "".equals(result))
        {
            if (method.getReturnType() == void.class && !(page instanceof net.cyan.crud.Crud))
                return;
            forward(request, response, page, method, "");
        }
        else if (result instanceof String)
            forward(request, response, page, method, (String) result);
        else if (isView(result))
            write(response, contentType, "text/html", htmlPage(title(page), renderView(result)));
        else if (result instanceof Number || result instanceof Boolean || result instanceof Character
                || result instanceof Date || result instanceof Enum)
            write(response, contentType, "text/plain", DataConvert.toString(result));
        else
            write(response, contentType, "application/json", json(result));
    }

    private static void forward(HttpServletRequest request, HttpServletResponse response, Object page,
                                Method method, String name) throws Exception
    {
        List<Forward> forwards = new ArrayList<>();
        if (method.getAnnotation(Forward.class) != null)
            forwards.add(method.getAnnotation(Forward.class));
        if (method.getAnnotation(Forwards.class) != null)
            forwards.addAll(List.of(method.getAnnotation(Forwards.class).value()));
        String target = null;
        for (Forward forward : forwards)
        {
            if (forward.name().equals(name))
                target = forward.page();
        }
        if (target == null && name.isEmpty() && !forwards.isEmpty())
            target = forwards.get(0).page();
        if (target == null)
            target = name;

        ServletContext context = request.getServletContext();
        String file = target.isEmpty() ? null : findView(context, target);
        if (file != null && file.endsWith(".jsp"))
        {
            request.setAttribute("page", page);
            request.getRequestDispatcher(file).forward(request, response);
        }
        else if (file != null)
        {
            String text;
            try (InputStream in = context.getResourceAsStream(file))
            {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String head = net.cyan.crud.view.ViewRenderer.head(page == null ? ""
                    : net.cyan.crud.view.ViewRenderer.pageUrl(page.getClass()), page);
            write(response, null, "text/html", withScript(fill(text, request, page), head));
        }
        else if (target.isEmpty() || target.startsWith("/") && target.contains("."))
        {
            // no view file: the plainest page, the page's view or its values
            Object view = view(page);
            write(response, null, "text/html", htmlPage(title(page),
                    view != null ? renderView(view) : properties(page)));
        }
        else
            write(response, method.getAnnotation(ContentType.class), "text/plain", target);
    }

    /**
     * A view file gets the framework's client script (crud$ for its page's url) before its own scripts.
     */
    private static String withScript(String html, String head)
    {
        Matcher m = Pattern.compile("<head(\\s[^>]*)?>|<body[^>]*>|<script", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!m.find())
            return head + html;
        int at = m.group().toLowerCase().startsWith("<script") ? m.start() : m.end();
        return html.substring(0, at) + "\n" + head + html.substring(at);
    }

    private static String findView(ServletContext context, String target) throws Exception
    {
        List<String> candidates = new ArrayList<>();
        if (target.contains("/") || target.contains("."))
        {
            String path = target.startsWith("/") ? target : "/" + target;
            int dot = path.lastIndexOf('.');
            String html = dot > path.lastIndexOf('/') ? path.substring(0, dot) + ".html" : path + ".html";
            candidates.add(path);
            candidates.add(html);
            candidates.add("/WEB-INF/views" + path);
            candidates.add("/WEB-INF/views" + html);
        }
        else
        {
            candidates.add("/WEB-INF/views/" + target + ".html");
            candidates.add("/" + target + ".html");
        }
        for (String candidate : candidates)
        {
            if (!candidate.endsWith("/") && context.getResource(candidate) != null)
                return candidate;
        }
        return null;
    }

    /**
     * Replaces ${name} by the page's value (escaped; a list, array or map as JSON; a tree model as its tree),
     * ${view} by its rendered view, ${param.x} by a request parameter, ${contextPath} by the context path and
     * ${json:name} by the page's value as JSON (for a script).
     */
    private static String fill(String text, HttpServletRequest request, Object page)
    {
        Matcher m = VARIABLE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find())
        {
            String expr = m.group(1).trim();
            String value;
            try
            {
                if (expr.equals("contextPath"))
                    value = request.getContextPath();
                else if (expr.equals("view"))
                {
                    Object view = view(page);
                    value = view == null ? "" : renderView(view);
                }
                else if (expr.startsWith("json:"))
                    value = json(page == null ? null : BeanUtils.getValue(page, expr.substring(5).trim()))
                            .replace("<", "\\u003c");
                else if (expr.startsWith("param."))
                    value = escape(request.getParameter(expr.substring(6)));
                else if (page == null)
                    value = "";
                else
                {
                    // a list, array or map is written as JSON, for a view's script to read
                    Object v = BeanUtils.getValue(page, expr);
                    value = v instanceof net.cyan.arachne.components.AbstractPageTreeModel
                            ? net.cyan.crud.view.ViewRenderer.treeModel(
                            (net.cyan.arachne.components.AbstractPageTreeModel<?>) v, expr, null, false, "")
                            : escape(v instanceof Iterable || v instanceof Map || v != null && v.getClass().isArray()
                            && !(v instanceof char[]) ? json(v) : DataConvert.toString(v));
                }
            }
            catch (Exception ex)
            {
                value = expr.startsWith("json:") ? "null" : "";
            }
            m.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        m.appendTail(result);
        return result.toString();
    }

    private static Object view(Object page)
    {
        if (page == null)
            return null;
        try
        {
            Method getter = page.getClass().getMethod("getView");
            return getter.invoke(page);
        }
        catch (NoSuchMethodException ex)
        {
            return null;
        }
        catch (Exception ex)
        {
            ArachneFilter.log("view of " + page.getClass().getName() + " failed", ex);
            return null;
        }
    }

    static boolean isView(Object o)
    {
        if (o instanceof CrudView || hasRender(o))
            return true;
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
        {
            if (c.getName().contains(".crud.") && c.getSimpleName().endsWith("View"))
                return true;
        }
        return false;
    }

    private static boolean hasRender(Object o)
    {
        try
        {
            return o.getClass().getMethod("render").getReturnType() == String.class;
        }
        catch (NoSuchMethodException ex)
        {
            return false;
        }
    }

    static String renderView(Object view) throws Exception
    {
        if (hasRender(view))
            return (String) view.getClass().getMethod("render").invoke(view);
        return String.valueOf(view);
    }

    private static String title(Object page)
    {
        return page == null ? "" : BeanUtils.getRealClass(page.getClass()).getSimpleName();
    }

    private static String htmlPage(String title, String body)
    {
        String trimmed = body.trim().toLowerCase();
        if (trimmed.startsWith("<!doctype") || trimmed.startsWith("<html"))
            return body;
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title)
                + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    /**
     * The page's simple readable values as a table.
     */
    private static String properties(Object page) throws Exception
    {
        StringBuilder html = new StringBuilder("<table>\n");
        if (page != null)
        {
            for (PropertyInfo property : BeanUtils.getProperties(BeanUtils.getRealClass(page.getClass()), null))
            {
                Class<?> type = property.getType();
                if (!property.isReadable() || !(type.isPrimitive() || type == String.class || type.isEnum()
                        || Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)
                        || type == Boolean.class))
                    continue;
                Object value;
                try
                {
                    value = property.get(page);
                }
                catch (Exception ex)
                {
                    continue;
                }
                html.append("<tr><th>").append(escape(property.getName())).append("</th><td>")
                        .append(escape(DataConvert.toString(value))).append("</td></tr>\n");
            }
        }
        return html.append("</table>").toString();
    }

    static String json(Object value) throws Exception
    {
        return new JsonSerializer().serialize(plain(value, new IdentityHashMap<>(), 0)).toString();
    }

    /**
     * The value as maps, lists and simple values: bean properties that are readable and not @NotSerialized,
     * a bean met again inside itself (a cycle) or deeper than 10 levels as null, failing getters skipped.
     */
    private static Object plain(Object value, IdentityHashMap<Object, Boolean> path, int depth) throws Exception
    {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Date || value instanceof Enum
                || value instanceof JsonSerializer.Script)
            return value;
        if (depth > 10 || path.containsKey(value))
            return null;
        path.put(value, Boolean.TRUE);
        try
        {
            if (value instanceof Map)
            {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                    map.put(String.valueOf(entry.getKey()), plain(entry.getValue(), path, depth + 1));
                return map;
            }
            if (value instanceof Iterable || value.getClass().isArray())
            {
                List<Object> list = new ArrayList<>();
                if (value instanceof Iterable)
                {
                    for (Object item : (Iterable<?>) value)
                        list.add(plain(item, path, depth + 1));
                }
                else
                {
                    for (int i = 0; i < Array.getLength(value); i++)
                        list.add(plain(Array.get(value, i), path, depth + 1));
                }
                return list;
            }
            Class<?> c = BeanUtils.getRealClass(value.getClass());
            if (c.getName().startsWith("java.") || c.getName().startsWith("javax."))
                return value.toString();
            Map<String, Object> map = new LinkedHashMap<>();
            for (PropertyInfo property : BeanUtils.getProperties(c, null))
            {
                if (!property.isReadable() || property.getAnnotation(NotSerialized.class) != null
                        || property.getType() == Class.class || property.getName().equals("hibernateLazyInitializer"))
                    continue;
                try
                {
                    map.put(property.getName(), plain(property.get(value), path, depth + 1));
                }
                catch (Exception ex)
                {
                    // a getter that fails (e.g. an unloaded association) is left out
                }
            }
            return map;
        }
        finally
        {
            path.remove(value);
        }
    }

    private static void download(HttpServletRequest request, HttpServletResponse response, InputFile file)
            throws Exception
    {
        String name = file.getName() == null ? "file" : file.getName();
        String type = file.getContentType() != null ? file.getContentType() : request.getServletContext().getMimeType(name);
        boolean inline = file instanceof DownloadFile && !((DownloadFile) file).isAttachment();
        // a file shown in place whose name tells no type takes the type of its content
        byte[] content = inline && type == null ? file.getBytes() : null;
        if (content != null)
            type = new Tika().detect(content);
        response.setContentType(type == null ? "application/octet-stream" : type);
        // images and files that are not attachments are shown in place (icons, photos, forms), other files are saved
        String disposition = inline || type != null && type.startsWith("image/") ? "inline" : "attachment";
        response.setHeader("Content-Disposition", disposition + "; filename*=UTF-8''"
                + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        if (content != null)
            response.getOutputStream().write(content);
        else
            file.writeTo(response.getOutputStream());
    }

    private static void write(HttpServletResponse response, ContentType contentType, String type, String text)
            throws Exception
    {
        String ct = contentType != null && !contentType.value().isEmpty() ? contentType.value() : type;
        response.setContentType(ct.contains("charset") ? ct : ct + ";charset=UTF-8");
        response.getWriter().write(text);
    }

    static void error(HttpServletRequest request, HttpServletResponse response, Throwable ex, boolean isError)
            throws Exception
    {
        if (isError)
            ArachneFilter.log("error serving " + request.getRequestURI(), ex);
        if (response.isCommitted())
            return;
        response.resetBuffer();
        response.setStatus(isError ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST);
        String message = PageConfig.getValidator().getMessage(ex);
        if (message == null)
            message = ex.getClass().getName();
        String accept = request.getHeader("Accept");
        String type = request.getContentType();
        if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With")) || accept != null && accept.contains("json")
                || type != null && type.contains("json"))
        {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("error", message);
            body.put("property", PageConfig.getValidator().getProperty(ex));
            write(response, null, "application/json", json(body));
        }
        else
            write(response, null, "text/plain", message);
    }

    static String escape(String s)
    {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
