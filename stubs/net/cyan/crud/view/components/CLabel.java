// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

/**
 * A text label; the text and color may hold ${...} expressions filled from the record.
 */
public class CLabel extends Component
{
    private final String text;

    private String color;

    public CLabel(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public String getColor()
    {
        return color;
    }

    public CLabel setColor(String color)
    {
        this.color = color;
        return this;
    }
}
