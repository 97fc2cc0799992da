// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A group of check boxes bound to a field holding several values.
 */
public class CCheckboxGroup extends CData
{
    public CCheckboxGroup(String field)
    {
        super(field);
    }
}
