/*
 * Static entry point for shared services: java.util.logging output, BeanContainer lookups, message
 * lookup and formatting, configuration rows read and written through CommonDao, application paths,
 * and a daemon thread pool for background work. Configuration calls need the container's CommonDao
 * bean, and message calls use the current Language when one is set.
 */
package com.jalderia.platform.commons;

import java.text.MessageFormat;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.commons.file.CommonFileService;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.SystemConfig;
import net.cyan.commons.util.language.Language;
import net.cyan.nest.BeanContainer;

/**
 * 系统工具类：日志、取bean、消息、配置参数、路径、后台任务等常用功能的入口
 */
public final class Tools
{
    /**
     * URL安全的base64编码，用于放在url中的id、token等
     */
    public static final UrlBase64 URL_BASE64 = new UrlBase64();

    /**
     * 保存系统编码的配置参数名，分布式节点据此区分数据来源
     */
    private static final String SYSTEM_CODE = "SYSTEMCODE";

    /**
     * All platform logging goes to this one logger. debug logs at FINE, below the INFO level that
     * java.util.logging shows by default.
     */
    private static final Logger LOGGER = Logger.getLogger("com.jalderia");

    private static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * Detects positional placeholders such as {0}, so MessageFormat runs only when one is present.
     */
    private static final Pattern INDEX_PATTERN = Pattern.compile("\\{\\d");

    /**
     * 后台任务线程池，线程为守护线程，不阻止系统退出
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable ->
    {
        // A cached pool reuses idle threads and creates new ones without a limit, so each task
        // starts at once.
        Thread thread = new Thread(runnable, "jalderia-background");
        thread.setDaemon(true);
        return thread;
    });

    private Tools()
    {
    }

    /**
     * URL安全的base64编解码，编码不带填充字符，解码时有无填充都接受
     */
    public static final class UrlBase64
    {
        private UrlBase64()
        {
        }

        public String byteArrayToBase64(byte[] bytes)
        {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }

        public byte[] base64ToByteArray(String s)
        {
            // Surrounding whitespace is trimmed first. Characters outside the URL-safe alphabet
            // make decode throw IllegalArgumentException.
            return Base64.getUrlDecoder().decode(s.trim());
        }
    }

    public static void log(String message)
    {
        LOGGER.info(message);
    }

    public static void log(Throwable th)
    {
        // The exception's own message, possibly null, is used as the log text.
        LOGGER.log(Level.SEVERE, th.getMessage(), th);
    }

    public static void log(String message, Throwable th)
    {
        LOGGER.log(Level.SEVERE, message, th);
    }

    public static void debug(String message)
    {
        LOGGER.fine(message);
    }

    /**
     * 从容器中获取一个bean
     */
    public static <T> T getBean(Class<T> type) throws Exception
    {
        return BeanContainer.getContainer().get(type);
    }

    /**
     * 按名称从容器中获取一个bean，没有此名称的bean时返回null
     */
    public static <T> T getBean(Class<T> type, String name) throws Exception
    {
        return BeanContainer.getContainer().get(type, name);
    }

    /**
     * 获取容器中所有此类型的bean
     */
    public static <T> List<T> getBeanList(Class<T> type) throws Exception
    {
        return BeanContainer.getContainer().getList(type);
    }

    /**
     * 按名称获取文件存储服务
     */
    public static CommonFileService getCommonFileService(String name) throws Exception
    {
        return getBean(CommonFileService.class, name);
    }

    /**
     * 获取消息，key在资源中找不到时，key本身就作为消息模板。
     * 模板中{0}、{1}等用参数替换，${name}用第一个参数的属性替换
     */
    public static String getMessage(String key, Object... args)
    {
        String pattern = getWord(key);
        // With no resource entry or no current Language, the key itself is the template, so
        // literal text can be passed as a key.
        if (pattern == null)
            pattern = key;

        return format(pattern, args);
    }

    /**
     * 获取消息，key在资源中找不到时返回默认值
     */
    public static String getMessageWithDefault(String key, String defaultValue)
    {
        String message = getWord(key);
        return message == null ? defaultValue : message;
    }

    private static String getWord(String key)
    {
        if (key == null)
            return null;

        Language language = Language.getLanguage();
        if (language == null)
            return null;

        return language.getWord(key);
    }

    private static String format(String pattern, Object... args)
    {
        // Without arguments the pattern comes back untouched: {0} stays literal and apostrophes
        // are not doubled.
        if (pattern == null || args == null || args.length == 0)
            return pattern;

        String s = pattern;
        // Named placeholders read only properties of the first argument. For a bean whose name
        // property is Finance, 部门${name} becomes 部门Finance. A property that cannot be read is
        // replaced by what DataConvert.toString gives for null.
        if (s.contains("${") && args[0] != null)
        {
            Matcher matcher = PROPERTY_PATTERN.matcher(s);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find())
            {
                Object value;
                try
                {
                    value = BeanUtils.getValue(args[0], matcher.group(1).trim());
                }
                catch (Exception ex)
                {
                    value = null;
                }
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(DataConvert.toString(value)));
            }
            matcher.appendTail(buffer);
            s = buffer.toString();
        }

        if (INDEX_PATTERN.matcher(s).find())
        {
            // Numbers are passed as plain text, so ids are not grouped like 1,234.
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = args[i] instanceof Number ? args[i].toString() : args[i];

            // Apostrophes are doubled so MessageFormat prints them rather than treating them as
            // quote marks; it's stays it's. As a result, quoting cannot keep a brace literal in
            // these templates.
            s = MessageFormat.format(s.replace("'", "''"), values);
        }

        return s;
    }

    /**
     * 读取配置参数，没有此参数时返回null
     */
    public static String getConfig(String name) throws Exception
    {
        Config config = (Config) getBean(CommonDao.class).load(Config.class, name);
        return config == null ? null : config.getConfigValue();
    }

    /**
     * 读取配置参数并转换为指定类型，没有配置或配置为空时使用默认值
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfig(String name, Class<T> type, String defaultValue) throws Exception
    {
        String value = getConfig(name);
        // An empty stored value counts as missing. For LOGIN_CAPTCHA with Boolean.class and
        // default false, having no row means the string false is converted by
        // DataConvert.convertValue.
        if (value == null || value.isEmpty())
            value = defaultValue;

        // Strings skip conversion, and a null value is returned as null for any type.
        if (type == String.class || value == null)
            return (T) value;

        return (T) DataConvert.convertValue(type, value);
    }

    /**
     * 保存配置参数，已有则修改，没有则新增
     */
    public static void setConfig(String name, String value) throws Exception
    {
        Config config = new Config();
        config.setConfigName(name);
        config.setConfigValue(value);
        getBean(CommonDao.class).save(config);
    }

    /**
     * 本系统的系统编码，未设置时为0
     */
    public static int getSystemCode() throws Exception
    {
        String s = getConfig(SYSTEM_CODE);
        // Surrounding spaces are ignored, so " 12 " gives 12; non-numeric text throws
        // NumberFormatException.
        return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    /**
     * 应用根目录下的文件路径
     */
    public static String getAppPath(String path)
    {
        return SystemConfig.getInstance().getAppPath(path);
    }

    /**
     * 配置目录（应用下的WEB-INF/config）中的文件路径
     */
    public static String getConfigPath(String path)
    {
        String s = path == null ? "" : path;
        // Leading slashes or backslashes are stripped, so no doubled separator follows the prefix.
        // For example, /sysdata.sql gives WEB-INF/config/sysdata.sql, and null gives the folder
        // itself.
        while (s.startsWith("/") || s.startsWith("\\"))
            s = s.substring(1);

        return getAppPath("WEB-INF/config/" + s);
    }

    /**
     * 公共图标的url
     */
    public static String getCommonIcon(String name)
    {
        // A name of add yields /platform/commons/icons/add.gif; only .gif icons are addressed this
        // way.
        return "/platform/commons/icons/" + name + ".gif";
    }

    /**
     * 不带横线的32位uuid
     */
    public static String getUUID()
    {
        // randomUUID gives a random version 4 UUID; removing its four hyphens leaves only hex
        // digits.
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 文本是否匹配搜索内容，不区分大小写的包含匹配，搜索内容为空时总是匹配
     */
    public static boolean matchText(String text, String search)
    {
        // The search text is trimmed but the text being searched is not, so Annual Report matches
        // " report ".
        if (search == null || search.trim().isEmpty())
            return true;

        // Once a non-empty search is given, null text never matches.
        if (text == null)
            return false;

        return text.toLowerCase().contains(search.trim().toLowerCase());
    }

    /**
     * 在后台线程中执行任务，调用立即返回，任务中的异常记录日志
     */
    public static void run(Runnable runnable)
    {
        // Catching everything here sends a task's failure to the platform log, rather than letting
        // it end the pool thread through the uncaught-exception handler.
        EXECUTOR.execute(() ->
        {
            try
            {
                runnable.run();
            }
            catch (Throwable th)
            {
                log(th);
            }
        });
    }

    /**
     * 把异常作为非检查异常抛出，此方法从不正常返回
     */
    public static void wrapException(Throwable th)
    {
        if (th instanceof RuntimeException)
            throw (RuntimeException) th;

        if (th instanceof Error)
            throw (Error) th;

        // Checked exceptions become the cause of a new RuntimeException. The method still returns
        // void, so callers need their own throw or return where the compiler requires one.
        throw new RuntimeException(th);
    }

    /**
     * 把捕获到的任何Throwable重新抛出，Exception和Error原样抛出
     */
    public static void handleException(Throwable th) throws Exception
    {
        if (th instanceof Exception)
            throw (Exception) th;

        if (th instanceof Error)
            throw (Error) th;

        // Only a Throwable that is neither an Exception nor an Error reaches here, where it is
        // wrapped as the cause of a new Exception.
        throw new Exception(th);
    }
}
