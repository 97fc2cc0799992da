// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import net.cyan.thunwind.PersistenceManager;

/**
 * Starts the application: reads the settings, scans the classes, opens the database and fills the container.
 */
public final class Application
{
    private static final Logger LOGGER = Logger.getLogger(Application.class.getName());

    private static Properties settings = new Properties();

    private static ServletContext servletContext;

    private static List<Class<?>> classes = Collections.emptyList();

    private static boolean started;

    private Application()
    {
    }

    /**
     * Starts once: settings are the given ones (or cyan.properties from the class path when null), overridden by
     * System properties of the same names; then the classes under scan.package are scanned, the persistence
     * manager and the container are initialized.
     */
    public static synchronized void start(Properties given, ServletContext context) throws Exception
    {
        if (started)
            return;
        Properties p = new Properties();
        if (given != null)
            p.putAll(given);
        else
        {
            try (InputStream in = Application.class.getClassLoader().getResourceAsStream("cyan.properties"))
            {
                if (in != null)
                    p.load(new java.io.InputStreamReader(in, "UTF-8"));
            }
        }
        for (String name : System.getProperties().stringPropertyNames())
        {
            if (p.containsKey(name) || name.startsWith("jdbc.") || name.startsWith("hibernate.") ||
                    name.equals("scan.package"))
                p.setProperty(name, System.getProperty(name));
        }
        settings = p;
        servletContext = context;
        long time = System.currentTimeMillis();
        classes = Collections.unmodifiableList(ClassScanner.scan(p.getProperty("scan.package", "com.jalderia")));
        PersistenceManager.init(p, classes);
        BeanContainer.init(p, classes);
        // the application's own value encryptor (a concrete PbeValueEncryptor subclass) encrypts settings values
        for (Class<?> c : classes)
            if (net.cyan.commons.util.PbeValueEncryptor.class.isAssignableFrom(c)
                    && !java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                net.cyan.commons.util.SystemConfig.setEncryptor(
                        (net.cyan.commons.util.PbeValueEncryptor) c.getDeclaredConstructor().newInstance());
        started = true;
        LOGGER.info("started over " + classes.size() + " classes in " + (System.currentTimeMillis() - time) + " ms");
    }

    /**
     * The settings the application was started with (empty before the start).
     */
    public static Properties getSettings()
    {
        return settings;
    }

    /**
     * The servlet context, null outside a web container.
     */
    public static ServletContext getServletContext()
    {
        return servletContext;
    }

    /**
     * The classes found under scan.package at the start.
     */
    public static List<Class<?>> getClasses()
    {
        return classes;
    }

    public static boolean isStarted()
    {
        return started;
    }
}
