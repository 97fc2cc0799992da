// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.arachne.annotation.Default;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.Crud;

/**
 * What the dispatcher knows about a page class: its type and the url it is mapped to. Also the registry
 * of every page: a class {@code @Service(url)} maps the page (its default entry); a method {@code @Service}
 * without url answers at {@code <class url>/<method name>} (and {@code <class url>!<method name>.page}), one
 * with url at that url, where {@code {@class}} stands for the class url, {@code {field}} binds a page field and
 * {@code {$N}} argument N. The public methods of a crud answer at {@code <crud url>/<method name>} too.
 */
public class PageClass
{
    /**
     * A url pattern and the page methods (by http method) that answer it.
     */
    private static final class Route
    {
        private final Pattern pattern;

        private final List<String> vars = new ArrayList<>();

        private final List<PageClass> pages = new ArrayList<>();

        private final List<PageMethod> methods = new ArrayList<>();

        private final int literal;

        /**
         * Url values given in the url's query part (`?instanceId={$0}`): value name → request parameter.
         */
        private final Map<String, String> queryVars = new LinkedHashMap<>();

        Route(String url)
        {
            int query = url.indexOf('?');
            if (query >= 0)
            {
                for (String pair : url.substring(query + 1).split("&"))
                {
                    Matcher q = Pattern.compile("([^=]+)=\\{([^}]+)\\}").matcher(pair);
                    if (q.matches())
                        queryVars.put(q.group(2), q.group(1));
                }
                url = url.substring(0, query);
            }
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{([^}]+)\\}").matcher(url);
            int last = 0;
            while (m.find())
            {
                regex.append(Pattern.quote(url.substring(last, m.start()))).append("([^/]+)");
                vars.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(url.substring(last)));
            pattern = Pattern.compile(regex.toString());
            literal = url.replaceAll("\\{[^}]+\\}", "").length();
        }

        void add(PageClass page, PageMethod method)
        {
            for (int i = 0; i < pages.size(); i++)
            {
                PageMethod old = methods.get(i);
                if (old == null || method == null ? old == method : old.getHttpMethod() == method.getHttpMethod())
                {
                    // the same url and http method: a subclass (more specific page) replaces its base
                    if (pages.get(i).type.isAssignableFrom(page.type) && pages.get(i).type != page.type)
                    {
                        pages.set(i, page);
                        methods.set(i, method);
                    }
                    return;
                }
            }
            // a method at the url comes before the class default entry at the same url
            int at = method == null ? pages.size() : 0;
            pages.add(at, page);
            methods.add(at, method);
        }
    }

    /**
     * A request matched to a page: the page, the method (null: the page's default entry) and the url values.
     */
    static final class Match
    {
        final PageClass page;

        final PageMethod method;

        final Map<String, String> values;

        /**
         * The url values to take from request parameters: value name → parameter name.
         */
        final Map<String, String> queryVars = new LinkedHashMap<>();

        Match(PageClass page, PageMethod method, Map<String, String> values)
        {
            this.page = page;
            this.method = method;
            this.values = values;
        }
    }

    private static final Map<String, Route> EXACT = new ConcurrentHashMap<>();

    private static final List<Route> PATTERNS = new ArrayList<>();

    private static final Map<String, PageClass> BY_URL = new ConcurrentHashMap<>();

    private static final Map<Class<?>, PageClass> BY_TYPE = new ConcurrentHashMap<>();

    private final Class<?> type;

    private String url;

    private final Map<String, PageMethod> methods = new LinkedHashMap<>();

    private PageMethod defaultMethod;

    public PageClass(Class<?> type)
    {
        this.type = type;
    }

    /**
     * Returns the page class mapped to the url, or null if none is.
     */
    public static PageClass getClassInfo(String url)
    {
        PageClass page = BY_URL.get(url);
        if (page == null)
        {
            Match match = match(url, "GET");
            if (match != null)
                page = match.page;
        }
        return page;
    }

    /**
     * Returns the url a page class is mapped to when its Service annotation names none: the class
     * name with slashes, e.g. /com/jalderia/in/FileUploadPage.
     */
    public static String getDefaultUrl(Class<?> c)
    {
        return "/" + c.getName().replace('.', '/');
    }

    public Class<?> getType()
    {
        return type;
    }

    /**
     * Returns the first url of the page.
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * Returns the entry called when the page's url is requested without a method, or null.
     */
    public PageMethod getDefaultMethod()
    {
        return defaultMethod;
    }

    /**
     * Returns the page method of that name callable through the page url, or null.
     */
    public PageMethod getMethod(String name)
    {
        return methods.get(name);
    }

    /**
     * Returns every registered page class.
     */
    public static Collection<PageClass> getPages()
    {
        return BY_TYPE.values();
    }

    /**
     * Registers the class if it is a page: a class @Service or a method @Service. Abstract classes give
     * only their absolute method urls. Returns the page, or null if the class is none.
     */
    static synchronized PageClass register(Class<?> c)
    {
        if (c.isInterface() || c.isAnnotation() || c.isEnum() || c.isAnonymousClass() || c.isLocalClass()
                || c.isMemberClass() && !Modifier.isStatic(c.getModifiers()) || !Modifier.isPublic(c.getModifiers()))
            return null;
        Service classService = c.getAnnotation(Service.class);
        List<Method> services = new ArrayList<>();
        List<Method> callable = new ArrayList<>();
        for (Method m : c.getMethods())
        {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                    || m.getDeclaringClass() == Object.class)
                continue;
            if (findService(m) != null)
                services.add(m);
            else if (Crud.class.isAssignableFrom(c) && !isAccessor(m) && (m.getDeclaringClass() != Crud.class
                    || m.getAnnotation(net.cyan.arachne.annotation.ObjectResult.class) != null))
                callable.add(m);
        }
        if (classService == null && services.isEmpty())
            return null;

        boolean isAbstract = Modifier.isAbstract(c.getModifiers());
        PageClass page = new PageClass(c);
        String[] urls = classService == null || classService.url().length == 0
                ? new String[]{getDefaultUrl(c)} : classService.url();
        page.url = urls[0];
        String classPath = page.url.startsWith("/") ? page.url.substring(1) : page.url;

        for (Method m : callable)
            page.addMethod(m);
        for (Method m : services)
            page.addMethod(m);
        page.defaultMethod = findDefault(page);

        if (!isAbstract)
        {
            BY_TYPE.put(c, page);
            for (String url : urls)
            {
                BY_URL.putIfAbsent(url, page);
                addRoute(url, page, null);
                for (PageMethod pm : page.methods.values())
                    addRoute(url + "/" + pm.getMethod().getName(), page, pm);
            }
        }
        for (Method m : services)
        {
            PageMethod pm = page.methods.get(m.getName());
            if (pm == null || pm.getMethod() != m)
                pm = new PageMethod(m);
            for (String url : findService(m).url())
            {
                if (url.isEmpty() || isAbstract && url.contains("{@class}"))
                    continue;
                addRoute(url.replace("{@class}", classPath), page, pm);
            }
        }
        return page;
    }

    private void addMethod(Method m)
    {
        PageMethod old = methods.get(m.getName());
        // overloads: a service method wins, then the one declared lowest in the hierarchy
        if (old == null || findService(old.getMethod()) == null && (findService(m) != null
                || old.getMethod().getDeclaringClass().isAssignableFrom(m.getDeclaringClass())))
            methods.put(m.getName(), new PageMethod(m));
    }

    private static PageMethod findDefault(PageClass page)
    {
        for (Class<?> k = page.type; k != null && k != Object.class; k = k.getSuperclass())
        {
            Default d = k.getAnnotation(Default.class);
            if (d != null && !d.value().isEmpty() && page.methods.containsKey(d.value()))
                return page.methods.get(d.value());
        }
        for (PageMethod pm : page.methods.values())
        {
            if (pm.getMethod().getAnnotation(Default.class) != null)
                return pm;
        }
        // cruds show their list by default
        return page.methods.get("showList");
    }

    private static boolean isAccessor(Method m)
    {
        String name = m.getName();
        return name.startsWith("set") && m.getParameterCount() == 1
                || (name.startsWith("get") || name.startsWith("is")) && m.getParameterCount() == 0
                || name.equals("toString") || name.equals("hashCode") || name.equals("equals");
    }

    /**
     * The @Service of the method, or of the method it overrides.
     */
    static Service findService(Method m)
    {
        Service service = m.getAnnotation(Service.class);
        for (Class<?> k = m.getDeclaringClass().getSuperclass(); service == null && k != null && k != Object.class;
             k = k.getSuperclass())
        {
            try
            {
                service = k.getDeclaredMethod(m.getName(), m.getParameterTypes()).getAnnotation(Service.class);
            }
            catch (NoSuchMethodException ex)
            {
                // not declared there
            }
        }
        return service;
    }

    private static void addRoute(String url, PageClass page, PageMethod method)
    {
        Route route;
        if (url.contains("{"))
        {
            route = null;
            for (Route r : PATTERNS)
            {
                if (r.pattern.pattern().equals(new Route(url).pattern.pattern()))
                    route = r;
            }
            if (route == null)
            {
                route = new Route(url);
                PATTERNS.add(route);
                PATTERNS.sort((a, b) -> b.literal - a.literal);
            }
        }
        else
            route = EXACT.computeIfAbsent(url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?')),
                    path -> new Route(url));
        route.add(page, method);
    }

    /**
     * Finds the page and method that answer the path (the request uri without the context path).
     */
    static Match match(String path, String httpMethod)
    {
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        String methodName = null;
        if (path.endsWith(".page"))
        {
            path = path.substring(0, path.length() - ".page".length());
            int i = path.lastIndexOf('!');
            if (i > 0)
            {
                methodName = path.substring(i + 1);
                path = path.substring(0, i);
            }
        }

        Match match = null;
        Route route = EXACT.get(path);
        Map<String, String> values = new LinkedHashMap<>();
        if (route == null)
        {
            for (Route r : PATTERNS)
            {
                Matcher m = r.pattern.matcher(path);
                if (m.matches())
                {
                    route = r;
                    for (int i = 0; i < r.vars.size(); i++)
                        values.put(r.vars.get(i), m.group(i + 1));
                    break;
                }
            }
        }
        if (route != null)
        {
            int best = -1;
            for (int i = 0; i < route.pages.size(); i++)
            {
                PageMethod pm = route.methods.get(i);
                HttpMethod hm = pm == null ? HttpMethod.all : pm.getHttpMethod();
                if (hm.name().equalsIgnoreCase(httpMethod))
                {
                    best = i;
                    break;
                }
                if (hm == HttpMethod.all && best < 0)
                    best = i;
            }
            if (best < 0)
                best = 0;
            match = new Match(route.pages.get(best), route.methods.get(best), values);
            match.queryVars.putAll(route.queryVars);
        }
        if (match != null && methodName != null)
        {
            PageMethod pm = match.page.getMethod(methodName);
            return pm == null ? null : new Match(match.page, pm, values);
        }
        return match;
    }
}
