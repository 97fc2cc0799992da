// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

/**
 * Exception helpers: unwrapping, rethrowing unchecked and logging.
 */
public class ExceptionUtils
{
    /**
     * The cause behind reflection and wrapping layers.
     */
    public static Throwable getRealException(Throwable ex)
    {
        Throwable t = ex;
        while (true)
        {
            Throwable cause = t instanceof InvocationTargetException
                    ? ((InvocationTargetException) t).getTargetException() : t.getCause();
            if (cause == null || cause == t)
                return t;
            if (!(t instanceof InvocationTargetException) && !(t instanceof WrappedException))
                return t;
            t = cause;
        }
    }

    /**
     * Rethrows the exception, wrapped in an unchecked one when it is checked.
     */
    public static RuntimeException wrapException(Throwable ex)
    {
        if (ex instanceof RuntimeException)
            throw (RuntimeException) ex;
        if (ex instanceof Error)
            throw (Error) ex;

        throw new WrappedException(ex);
    }

    public static void logException(Throwable ex)
    {
        StringBuilder buffer = new StringBuilder();
        logThrowable(ex, buffer);
        System.err.print(buffer);
    }

    /**
     * Appends the exception, its stack trace and its causes to the buffer.
     */
    public static void logThrowable(Throwable ex, StringBuilder buffer)
    {
        java.io.StringWriter writer = new java.io.StringWriter();
        ex.printStackTrace(new java.io.PrintWriter(writer));
        buffer.append(writer);
    }

    /**
     * The first stack element from the given index whose class does not start with any of the
     * given prefixes.
     */
    public static StackTraceElement getFirstStackTraceElement(Set<String> excludes, StackTraceElement[] traces,
            int start)
    {
        for (int i = start; i < traces.length; i++)
        {
            String className = traces[i].getClassName();
            if (excludes.stream().noneMatch(className::startsWith))
                return traces[i];
        }

        return traces.length > start ? traces[start] : null;
    }

    /**
     * An unchecked carrier for a checked exception.
     */
    public static class WrappedException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public WrappedException(Throwable cause)
        {
            super(cause);
        }
    }
}
