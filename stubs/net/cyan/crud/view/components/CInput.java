// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A one-line text input bound to a field.
 */
public class CInput extends CData
{
    public CInput(String field)
    {
        super(field);
    }
}
