// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import net.cyan.arachne.annotation.RequestBody;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.MessageException;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.nest.BeanContainer;

/**
 * Serves one request: finds the page and method, creates the page through the container, binds the
 * request parameters to its properties and the method's arguments (by parameter name), runs the page
 * interceptors around the call, and renders the result.
 */
final class PageDispatcher
{
    private final List<PageInterceptor> interceptors = new ArrayList<>();

    void addInterceptor(PageInterceptor interceptor)
    {
        interceptors.add(interceptor);
    }

    /**
     * Serves the request if a page answers its path; returns false otherwise.
     */
    boolean service(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        if (path.isEmpty())
            path = "/";
        if (path.equals(ProgressService.URL))
        {
            ProgressService.write(request, response);
            return true;
        }
        PageClass.Match match = PageClass.match(path, "HEAD".equals(request.getMethod()) ? "GET" : request.getMethod());
        if (match == null)
            return false;
        for (Map.Entry<String, String> queryVar : match.queryVars.entrySet())
        {
            if (request.getParameter(queryVar.getValue()) != null)
                match.values.putIfAbsent(queryVar.getKey(), request.getParameter(queryVar.getValue()));
        }
        PageMethod pageMethod = match.method != null ? match.method : match.page.getDefaultMethod();
        if (pageMethod == null)
            return false;
        HttpMethod accepted = pageMethod.getHttpMethod();
        String httpMethod = "HEAD".equals(request.getMethod()) ? "GET" : request.getMethod();
        if (accepted != HttpMethod.all && !accepted.name().equalsIgnoreCase(httpMethod))
        {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return true;
        }

        RequestContext context = RequestContext.bind(request, response);
        context.setPage(match.page.getType(), pageMethod);
        List<PageInterceptor> active = new ArrayList<>();
        Object page = null;
        try
        {
            for (PageInterceptor interceptor : interceptors)
            {
                if (interceptor.accept(context))
                    active.add(interceptor);
            }
            Object result = null;
            boolean done = false;
            try
            {
                for (PageInterceptor interceptor : active)
                {
                    result = interceptor.before(context);
                    if (result != null)
                    {
                        done = true;
                        break;
                    }
                }
                if (!done)
                {
                    page = BeanContainer.getContainer().create(match.page.getType());
                    context.setPage(page);
                    Method method = pageMethod.getMethod();
                    Object[] args;
                    try
                    {
                        RequestBinder.bindParameters(request, page, null);
                        for (Map.Entry<String, String> value : match.values.entrySet())
                        {
                            if (!value.getKey().startsWith("$"))
                                RequestBinder.setPath(page, value.getKey(), new String[]{value.getValue()});
                        }
                        args = bindArguments(request, response, page, method, match.values);
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // a value that does not convert is the client's mistake
                        throw new MessageException(ex.getMessage(), ex);
                    }
                    net.cyan.arachne.annotation.Service service = method.getAnnotation(
                            net.cyan.arachne.annotation.Service.class);
                    if (service != null && service.validateType() == ValidateType.all)
                        validate(request, page);
                    if (page instanceof net.cyan.crud.Crud && CRUD_ACTIONS.contains(method.getName()))
                    {
                        // a crud's view entries are its action (which view it shows) before they run
                        try
                        {
                            page.getClass().getMethod("setAction", String.class).invoke(page, method.getName());
                        }
                        catch (NoSuchMethodException ex)
                        {
                            // a crud without actions
                        }
                    }
                    try
                    {
                        result = method.invoke(page, args);
                    }
                    catch (InvocationTargetException ex)
                    {
                        throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
                    }
                    if (page instanceof AfterIntercept)
                        result = ((AfterIntercept) page).after(result);
                }
                for (PageInterceptor interceptor : active)
                {
                    Object after = interceptor.after(context, result);
                    if (after != null)
                        result = after;
                }
                for (PageInterceptor interceptor : active)
                    interceptor.logResult(context, result);
            }
            catch (Exception ex)
            {
                Object handled = null;
                if (page instanceof CatchIntercept)
                    handled = ((CatchIntercept) page).catchHandle(ex);
                for (int i = 0; handled == null && i < active.size(); i++)
                    handled = active.get(i).catchHandle(context, ex);
                if (handled == null)
                {
                    PageRenderer.error(request, response, ex, context.getExceptionHandler().isError(ex));
                    return true;
                }
                result = handled;
            }
            if (!response.isCommitted())
                PageRenderer.render(request, response, page, pageMethod.getMethod(), result);
            return true;
        }
        finally
        {
            for (PageInterceptor interceptor : active)
            {
                try
                {
                    interceptor.finallyHandle(context);
                }
                catch (Exception ex)
                {
                    ArachneFilter.log("interceptor finallyHandle failed", ex);
                }
            }
            RequestContext.unbind();
        }
    }

    /**
     * Gives each argument its value: the request, response, session, context; a url value {$N}; the
     * request parameter named like the parameter; the parameters "name.*" filled into a new bean; the
     * body (or one of its fields) for @RequestBody; an uploaded file; else null (zero for primitives).
     */
    private static Object[] bindArguments(HttpServletRequest request, HttpServletResponse response, Object page,
                                          Method method, Map<String, String> values) throws Exception
    {
        Parameter[] parameters = method.getParameters();
        Type[] types = method.getGenericParameterTypes();
        Object[] args = new Object[parameters.length];
        Class<?> owner = BeanUtils.getRealClass(page.getClass());
        for (int i = 0; i < parameters.length; i++)
        {
            Type type = RequestBinder.resolve(types[i], owner);
            String name = parameters[i].getName();
            try
            {
                args[i] = bindArgument(request, response, parameters[i], type, name, values, i);
            }
            catch (IllegalArgumentException ex)
            {
                throw new IllegalArgumentException("bad value for " + name + ": " + ex.getMessage(), ex);
            }
        }
        return args;
    }

    private static Object bindArgument(HttpServletRequest request, HttpServletResponse response, Parameter parameter,
                                       Type type, String name, Map<String, String> values, int i) throws Exception
    {
        Class<?> c = parameter.getType();
        if (c == HttpServletRequest.class)
            return request;
        if (c == HttpServletResponse.class)
            return response;
        if (c == HttpSession.class)
            return request.getSession(true);
        if (c == ServletContext.class)
            return request.getServletContext();
        if (c == RequestContext.class)
            return RequestContext.getContext();
        if (values.containsKey("$" + i))
            return RequestBinder.convert(new String[]{values.get("$" + i)}, type);
        if (values.containsKey(name))
            return RequestBinder.convert(new String[]{values.get(name)}, type);
        RequestBody requestBody = parameter.getAnnotation(RequestBody.class);
        if (requestBody != null && requestBody.value().isEmpty())
        {
            String text = readBody(request);
            return text.isEmpty() ? null : new JsonParser(text).parse(type);
        }
        String field = requestBody != null ? requestBody.value() : name;
        Map<String, String[]> parameters = RequestBinder.parameters(request);
        if (parameters.get(field) != null)
            return RequestBinder.convert(parameters.get(field), type);
        List<Part> parts = new ArrayList<>();
        for (Part part : RequestBinder.fileParts(request))
        {
            if (part.getName().equals(field))
                parts.add(part);
        }
        if (!parts.isEmpty())
            return RequestBinder.convert(parts, type);
        if (RequestBinder.isBean(BeanUtils.toClass(type)) && hasPrefix(request, field + "."))
        {
            Object bean = BeanUtils.toClass(type).getDeclaredConstructor().newInstance();
            RequestBinder.bindParameters(request, bean, field);
            return bean;
        }
        if (requestBody != null || isJson(request))
        {
            Map<String, Object> body = parseBodyMap(request);
            if (body.get(field) != null)
                return new JsonParser(toJson(body.get(field))).parse(type);
        }
        return RequestBinder.convert(new String[0], type);
    }

    /**
     * Validates the page and the beans the request filled ("urge.content" fills the page's urge) by their rules.
     */
    private static void validate(HttpServletRequest request, Object page) throws Exception
    {
        PageValidator validator = PageConfig.getValidator();
        validator.validate(page, null, page);
        java.util.Set<String> beans = new java.util.LinkedHashSet<>();
        for (String name : RequestBinder.parameters(request).keySet())
        {
            if (name.indexOf('.') > 0)
                beans.add(name.substring(0, name.indexOf('.')));
        }
        for (String name : beans)
        {
            RequestBinder.Accessor accessor = RequestBinder.Accessor.find(page.getClass(), name);
            Object bean = accessor == null || !accessor.readable() ? null : accessor.get(page);
            if (bean != null && RequestBinder.isBean(bean.getClass()))
                validator.validate(bean, name, page);
        }
    }

    private static final List<String> CRUD_ACTIONS = List.of("showList", "add", "show", "duplicate", "showSortList");

    private static boolean isJson(HttpServletRequest request)
    {
        String type = request.getContentType();
        return type != null && type.toLowerCase().contains("json");
    }

    private static boolean hasPrefix(HttpServletRequest request, String prefix)
    {
        for (String name : RequestBinder.parameters(request).keySet())
        {
            if (name.startsWith(prefix))
                return true;
        }
        return false;
    }

    private static String readBody(HttpServletRequest request) throws Exception
    {
        Object cached = request.getAttribute("net.cyan.arachne.body");
        if (cached == null)
        {
            String encoding = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
            cached = new String(request.getInputStream().readAllBytes(), encoding);
            request.setAttribute("net.cyan.arachne.body", cached);
        }
        return (String) cached;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBodyMap(HttpServletRequest request) throws Exception
    {
        String text = readBody(request).trim();
        Object value = text.startsWith("{") ? new JsonParser(text).parse() : null;
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    private static String toJson(Object value) throws Exception
    {
        return new JsonSerializer().serialize(value).toString();
    }
}
