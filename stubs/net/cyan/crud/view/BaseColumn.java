// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

import net.cyan.crud.view.components.Component;

/**
 * A table column: a title, what each cell shows (a cell displayer or a component) and how the
 * column is laid out.
 */
public class BaseColumn extends Column
{
    private final Object cell;

    private String width;

    private Align align;

    private boolean wrap;

    private boolean autoExpand;

    private boolean locked;

    private boolean merge;

    private boolean hidden;

    private String orderField;

    private String display;

    private Component header;

    public BaseColumn(String title, Object cell)
    {
        super(title);
        this.cell = cell;
    }

    public Object getCell()
    {
        return cell;
    }

    public String getWidth()
    {
        return width;
    }

    public BaseColumn setWidth(String width)
    {
        this.width = width;
        return this;
    }

    public Align getAlign()
    {
        return align;
    }

    public BaseColumn setAlign(Align align)
    {
        this.align = align;
        return this;
    }

    public boolean isWrap()
    {
        return wrap;
    }

    public BaseColumn setWrap(boolean wrap)
    {
        this.wrap = wrap;
        return this;
    }

    public boolean isAutoExpand()
    {
        return autoExpand;
    }

    /**
     * Lets the column take the width left over by the others.
     */
    public BaseColumn setAutoExpand(boolean autoExpand)
    {
        this.autoExpand = autoExpand;
        return this;
    }

    public boolean isLocked()
    {
        return locked;
    }

    /**
     * Keeps the column in place when the table scrolls sideways.
     */
    public BaseColumn setLocked(boolean locked)
    {
        this.locked = locked;
        return this;
    }

    public boolean isMerge()
    {
        return merge;
    }

    /**
     * Merges neighbouring cells that show the same value.
     */
    public BaseColumn setMerge(boolean merge)
    {
        this.merge = merge;
        return this;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public BaseColumn setHidden(boolean hidden)
    {
        this.hidden = hidden;
        return this;
    }

    public String getOrderFiled()
    {
        return orderField;
    }

    /**
     * The field the column sorts on (the framework's own spelling).
     */
    public BaseColumn setOrderFiled(String orderField)
    {
        this.orderField = orderField;
        return this;
    }

    public String getDisplay()
    {
        return display;
    }

    /**
     * A text whose {@code ${...}} parts are filled from each record, e.g. {@code ${document.attachment}}: the cell
     * content is shown unless it fills to nothing or "false".
     */
    public BaseColumn setDisplay(String display)
    {
        this.display = display;
        return this;
    }

    public Component getHeader()
    {
        return header;
    }

    /**
     * A component shown in the header instead of the title.
     */
    public BaseColumn setHeader(Component header)
    {
        this.header = header;
        return this;
    }
}
