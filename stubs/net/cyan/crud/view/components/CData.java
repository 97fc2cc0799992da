// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A component bound to a field of the crud's model (an input of some kind).
 */
public class CData extends Component
{
    private final String field;

    public CData(String field)
    {
        this.field = field;
    }

    public String getField()
    {
        return field;
    }

    /**
     * The width of the input (a css width such as "70px").
     */
    public CData setWidth(String width)
    {
        super.setProperty("width", width);
        return this;
    }

    @Override
    public CData setProperty(String name, Object value)
    {
        super.setProperty(name, value);
        return this;
    }
}
