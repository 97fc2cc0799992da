// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A check box bound to a boolean field.
 */
public class CCheckbox extends CData
{
    public CCheckbox(String field)
    {
        super(field);
    }
}
