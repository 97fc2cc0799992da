// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

/**
 * Data of a component with a single value.
 */
public class SimpleComponentData extends ComponentData
{
    private Object value;

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    @Override
    public Object valueOf()
    {
        return value;
    }
}
