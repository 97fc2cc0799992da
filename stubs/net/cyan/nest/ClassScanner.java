// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package (and its sub-packages) on the class path, in directories and jars.
 */
public final class ClassScanner
{
    private ClassScanner()
    {
    }

    /**
     * Returns the loadable classes under the package; classes that fail to load are skipped.
     */
    public static List<Class<?>> scan(String pkg) throws Exception
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = ClassScanner.class.getClassLoader();
        String path = pkg.replace('.', '/');
        TreeSet<String> names = new TreeSet<String>();
        Enumeration<URL> urls = loader.getResources(path);
        while (urls.hasMoreElements())
        {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol()))
                scanDir(new File(URLDecoder.decode(url.getFile(), "UTF-8")), pkg, names);
            else if ("jar".equals(url.getProtocol()))
            {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); )
                {
                    String name = e.nextElement().getName();
                    if (name.startsWith(path + "/") && name.endsWith(".class"))
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                }
            }
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String name : names)
        {
            if (name.endsWith("package-info") || name.endsWith("module-info"))
                continue;
            try
            {
                classes.add(Class.forName(name, false, loader));
            }
            catch (Throwable ex)
            {
                // a class whose dependencies are missing is left out
            }
        }
        return classes;
    }

    private static void scanDir(File dir, String pkg, TreeSet<String> names)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files)
        {
            String name = file.getName();
            if (file.isDirectory())
                scanDir(file, pkg + "." + name, names);
            else if (name.endsWith(".class"))
                names.add(pkg + "." + name.substring(0, name.length() - 6));
        }
    }
}
