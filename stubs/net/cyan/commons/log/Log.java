// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named log.
 */
public class Log
{
    private final Logger logger;

    public Log(String name)
    {
        this.logger = Logger.getLogger(name);
    }

    public String getName()
    {
        return logger.getName();
    }

    public void debug(String message)
    {
        logger.fine(message);
    }

    public void info(String message)
    {
        logger.info(message);
    }

    public void warn(String message)
    {
        logger.warning(message);
    }

    public void error(String message, Throwable ex)
    {
        logger.log(Level.SEVERE, message, ex);
    }
}
