// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * A thread-safe int counter.
 */
public class MutableInteger
{
    private final java.util.concurrent.atomic.AtomicInteger value;

    public MutableInteger()
    {
        this(0);
    }

    public MutableInteger(int value)
    {
        this.value = new java.util.concurrent.atomic.AtomicInteger(value);
    }

    public int get()
    {
        return value.get();
    }

    public void set(int value)
    {
        this.value.set(value);
    }

    public int incrementAndGet()
    {
        return value.incrementAndGet();
    }
}
