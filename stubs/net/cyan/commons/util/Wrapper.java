// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * A mutable holder of one value, e.g. for setting a result from inside a lambda.
 */
public class Wrapper<T>
{
    private T value;

    public Wrapper()
    {
    }

    public Wrapper(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }
}
