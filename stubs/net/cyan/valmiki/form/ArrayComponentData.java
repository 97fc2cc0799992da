// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

/**
 * Data of a component with several values.
 */
public class ArrayComponentData extends ComponentData
{
    private Object[] values;

    public Object[] getValues()
    {
        return values;
    }

    public void setValues(Object[] values)
    {
        this.values = values;
    }

    @Override
    public Object valueOf()
    {
        return values;
    }
}
