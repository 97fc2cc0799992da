// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A cell that shows another cell's text as a link running an action.
 */
public class HrefCell implements CellDisplayer
{
    private final BaseSimpleCell cell;

    private String action;

    public HrefCell(String field)
    {
        this(new FieldCell<Object>(field));
    }

    public HrefCell(BaseSimpleCell cell)
    {
        this.cell = cell;
    }

    public BaseSimpleCell getCell()
    {
        return cell;
    }

    public String getAction()
    {
        return action;
    }

    /**
     * The script run on click; ${...} parts are filled from the record.
     */
    public HrefCell setAction(String action)
    {
        this.action = action;
        return this;
    }

    /**
     * The cell's text (escaped) as a link whose click runs the action filled from the record.
     */
    public String display(Object record) throws Exception
    {
        String text = ViewRenderer.escape(cell.display(record));
        if (action == null)
            return text;
        return "<a href=\"javascript:void(0)\" onclick=\"" + ViewRenderer.escape(ViewRenderer.script(action, record, null))
                + "\">" + text + "</a>";
    }
}
