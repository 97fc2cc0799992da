// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application-wide settings: the application and temp paths, value encryption and the hooks that
 * inspect application classes.
 */
public class SystemConfig
{
    /**
     * Inspects one application class.
     */
    @FunctionalInterface
    public interface ClassResolver
    {
        void resolve(Class<?> c) throws Exception;
    }

    private static final SystemConfig INSTANCE = new SystemConfig();

    private static PbeValueEncryptor encryptor;

    private String appPath = System.getProperty("user.dir");

    private String tempPath = System.getProperty("java.io.tmpdir");

    private final List<ClassResolver> classResolvers = new CopyOnWriteArrayList<>();

    public static SystemConfig getInstance()
    {
        return INSTANCE;
    }

    public String getAppPath()
    {
        return appPath;
    }

    public void setAppPath(String appPath)
    {
        this.appPath = appPath;
    }

    public String getAppPath(String path)
    {
        return new File(appPath, path).getPath();
    }

    public String getTempPath()
    {
        return tempPath;
    }

    public void setTempPath(String tempPath)
    {
        this.tempPath = tempPath;
    }

    public void addClassResolver(ClassResolver resolver)
    {
        classResolvers.add(resolver);
    }

    public List<ClassResolver> getClassResolvers()
    {
        return classResolvers;
    }

    public static void setEncryptor(PbeValueEncryptor valueEncryptor)
    {
        encryptor = valueEncryptor;
    }

    public static String encrypt(String value)
    {
        return encryptor == null ? value : encryptor.encrypt(value);
    }

    public static String decrypt(String value)
    {
        return encryptor == null ? value : encryptor.decrypt(value);
    }
}
