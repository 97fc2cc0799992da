// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the log of each name, one instance per name.
 */
public class LogManager
{
    private static final Map<String, Log> LOGS = new ConcurrentHashMap<>();

    public static Log getLog(String name)
    {
        return LOGS.computeIfAbsent(name, Log::new);
    }
}
