// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A column whose cells show an expression evaluated on each record.
 */
public class ExpressionColumn extends BaseColumn
{
    private final String expression;

    public ExpressionColumn(String title, String expression)
    {
        super(title, new FieldCell<Object>(expression));
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }
}
