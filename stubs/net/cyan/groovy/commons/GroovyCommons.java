// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.groovy.commons;

import groovy.lang.Closure;
import groovy.lang.GroovyShell;

/**
 * Helpers for running Groovy scripts.
 */
public class GroovyCommons
{
    private GroovyCommons()
    {
    }

    /**
     * Compiles a script text into a closure whose body is that text; e.g. a file with the steps of
     * a login becomes a closure that runs those steps when called.
     *
     * @param script the closure's body
     * @return the closure
     */
    public static Closure toClosure(String script)
    {
        return (Closure) new GroovyShell().evaluate("return {\n" + script + "\n}");
    }
}
