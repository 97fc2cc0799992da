// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.util;

/**
 * A key with a value, used as an option (key is what is stored, value what is shown).
 */
public class KeyValue<T>
{
    private String key;

    private T value;

    public KeyValue()
    {
    }

    public KeyValue(String key, T value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public T getValue()
    {
        return value;
    }

    public void setValue(T value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return key + "=" + value;
    }
}
