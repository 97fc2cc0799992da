// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.groovy.http;

import groovy.lang.Closure;

import net.cyan.commons.httpclient.HttpFlow;

/**
 * An http flow whose steps are a Groovy closure. The closure runs with the flow as its delegate,
 * so its steps call the flow's members by name.
 */
public class GroovyHttpFlow extends HttpFlow
{
    private final Closure closure;

    private final boolean clone;

    /**
     * @param closure the steps of the flow
     * @param clone   whether each run uses its own copy of the closure, so that runs do not share
     *                the closure's state
     */
    public GroovyHttpFlow(Closure closure, boolean clone)
    {
        this.closure = closure;
        this.clone = clone;
    }

    /**
     * Runs the closure with this flow as its delegate.
     *
     * @return what the closure returns
     * @throws Exception what the closure throws
     */
    public Object call() throws Exception
    {
        Closure run = clone ? (Closure) closure.clone() : closure;
        run.setDelegate(this);
        run.setResolveStrategy(Closure.DELEGATE_FIRST);
        return run.call();
    }
}
