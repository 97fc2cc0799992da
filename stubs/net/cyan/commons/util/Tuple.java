// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * A pair of values.
 */
public class Tuple<T, U>
{
    private T e1;

    private U e2;

    public Tuple()
    {
    }

    public Tuple(T e1, U e2)
    {
        this.e1 = e1;
        this.e2 = e2;
    }

    public T getE1()
    {
        return e1;
    }

    public void setE1(T e1)
    {
        this.e1 = e1;
    }

    public U getE2()
    {
        return e2;
    }

    public void setE2(U e2)
    {
        this.e2 = e2;
    }
}
