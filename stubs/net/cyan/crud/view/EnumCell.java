// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

import java.util.Map;

/**
 * A field cell that shows the name given to the field's value in a map.
 */
public class EnumCell extends FieldCell<Object>
{
    private final Map<?, ?> names;

    public EnumCell(String field, Map<?, ?> names)
    {
        super(field);
        this.names = names;
    }

    public Map<?, ?> getNames()
    {
        return names;
    }

    /**
     * The name of the field's value; values are looked up by their text.
     */
    @Override
    public Object getValue(Object record) throws Exception
    {
        Object value = super.getValue(record);
        if (value == null)
            return null;
        Object name = names.get(value);
        if (name == null)
            name = names.get(value.toString());
        return name;
    }
}
