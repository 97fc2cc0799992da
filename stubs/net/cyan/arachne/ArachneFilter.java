// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.commons.job.JobSchedule;
import net.cyan.commons.util.SystemConfig;
import net.cyan.nest.Application;
import net.cyan.nest.BeanContainer;

/**
 * The framework's web entry, registered last in web.xml. At init it loads the settings
 * ({@code cyan.properties} on the class path, each overridable by a System property of the same name),
 * starts the application (database, schema, container), runs the registered class resolvers over the
 * scanned classes, registers every page and page interceptor, runs the init jobs of the jobs setting
 * ({@code jobs.file}, default {@code jobs.xml}) and starts the others. Then it serves each request that
 * a page answers, and passes the others (static files) on.
 */
public class ArachneFilter implements Filter
{
    private final PageDispatcher dispatcher = new PageDispatcher();

    private JobSchedule jobs;

    private MultipartConfigElement multipart;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        ServletContext context = filterConfig.getServletContext();
        try
        {
            Properties settings = loadSettings();
            String realPath = context.getRealPath("/");
            if (realPath != null)
                SystemConfig.getInstance().setAppPath(realPath);
            multipart = new MultipartConfigElement(SystemConfig.getInstance().getTempPath());

            Application.start(settings, context);
            settings = Application.getSettings();

            List<Class<?>> classes = Application.getClasses();
            for (Class<?> c : classes)
            {
                for (SystemConfig.ClassResolver resolver : SystemConfig.getInstance().getClassResolvers())
                {
                    try
                    {
                        resolver.resolve(c);
                    }
                    catch (Throwable ex)
                    {
                        log("class resolver failed on " + c.getName(), ex);
                    }
                }
            }
            int pages = 0;
            for (Class<?> c : classes)
            {
                try
                {
                    if (PageClass.register(c) != null)
                        pages++;
                    if (PageInterceptor.class.isAssignableFrom(c) && !c.isInterface()
                            && !Modifier.isAbstract(c.getModifiers()))
                        dispatcher.addInterceptor((PageInterceptor) BeanContainer.getContainer().create(c));
                }
                catch (Throwable ex)
                {
                    log("page not registered: " + c.getName(), ex);
                }
            }
            log(pages + " pages registered", null);

            String jobsFile = settings.getProperty("jobs.file", "jobs.xml");
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(jobsFile))
            {
                if (in == null)
                    log("no jobs setting " + jobsFile, null);
                else
                {
                    jobs = JobSchedule.load(in);
                    jobs.start(settings);
                }
            }
        }
        catch (Exception ex)
        {
            throw new ServletException("application start failed", ex);
        }
    }

    /**
     * Reads cyan.properties from the class path; a System property of the same name wins.
     */
    static Properties loadSettings() throws IOException
    {
        Properties settings = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("cyan.properties"))
        {
            if (in != null)
                settings.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        }
        for (String name : System.getProperties().stringPropertyNames())
        {
            if (settings.containsKey(name) || name.startsWith("jdbc.") || name.startsWith("jobs."))
                settings.setProperty(name, System.getProperty(name));
        }
        return settings;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        if (request.getCharacterEncoding() == null)
            request.setCharacterEncoding("UTF-8");
        String type = request.getContentType();
        if (type != null && type.toLowerCase().startsWith("multipart/"))
            request.setAttribute("org.eclipse.jetty.multipartConfig", multipart);
        String path = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
        if (path.startsWith("/net/cyan/") && path.endsWith(".js"))
        {
            // the framework's own client scripts come from the class path
            try (InputStream in = ArachneFilter.class.getResourceAsStream(path))
            {
                if (in != null)
                {
                    httpResponse.setContentType("application/javascript;charset=UTF-8");
                    in.transferTo(httpResponse.getOutputStream());
                    return;
                }
            }
        }
        if (path.lastIndexOf('.') > path.lastIndexOf('/') && httpRequest.getServletContext().getResource(path) != null)
        {
            // a file of the application is served as it is, even under a page's url pattern
            // (/ods/receipt/assign/flow.js under /ods/receipt/assign/{receiptId}, /weixin/onbind.html under /weixin/{urlId})
            chain.doFilter(request, response);
            return;
        }
        try
        {
            if (dispatcher.service(httpRequest, httpResponse))
                return;
        }
        catch (IOException | ServletException | RuntimeException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ServletException(ex);
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy()
    {
        if (jobs != null)
            jobs.stop();
    }

    static void log(String message, Throwable ex)
    {
        System.err.println("[arachne] " + message);
        if (ex != null)
            ex.printStackTrace();
    }
}
