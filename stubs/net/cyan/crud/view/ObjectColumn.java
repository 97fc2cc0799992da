// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A column whose cells show the object an expression yields for each record, rendered by the page
 * rather than as text.
 */
public class ObjectColumn extends BaseColumn
{
    private final String expression;

    public ObjectColumn(String title, String expression)
    {
        super(title, null);
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }
}
