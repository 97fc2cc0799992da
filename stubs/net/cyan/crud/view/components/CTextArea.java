// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A multi-line text input bound to a field.
 */
public class CTextArea extends CData
{
    public CTextArea(String field)
    {
        super(field);
    }
}
