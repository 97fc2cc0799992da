// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.thunwind;

/**
 * The session implementation; it remembers where it was created, so that a session left open can
 * be traced back.
 */
public abstract class RealSession implements Session
{
    private final Throwable createThrowable;

    protected RealSession()
    {
        createThrowable = new Throwable("session created here");
    }

    /**
     * A throwable whose stack trace is the place where this session was created.
     */
    public Throwable getCreateThrowable()
    {
        return createThrowable;
    }
}
