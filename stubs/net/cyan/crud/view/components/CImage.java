// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view.components;

import net.cyan.crud.util.ValueGetter;

/**
 * An image, with a fixed source or one computed per record, optionally a link or an action.
 */
public class CImage extends Component
{
    private final Object src;

    private String action;

    private String href;

    private String target;

    private String width;

    private String height;

    public CImage(String src)
    {
        this.src = src;
    }

    public CImage(ValueGetter src)
    {
        this.src = src;
    }

    public CImage(String src, String action)
    {
        this.src = src;
        this.action = action;
    }

    /**
     * The source: an address, or a ValueGetter computing it from the record.
     */
    public Object getSrc()
    {
        return src;
    }

    public String getAction()
    {
        return action;
    }

    public String getHref()
    {
        return href;
    }

    public CImage setHref(String href)
    {
        this.href = href;
        return this;
    }

    public String getTarget()
    {
        return target;
    }

    public CImage setTarget(String target)
    {
        this.target = target;
        return this;
    }

    public String getWidth()
    {
        return width;
    }

    public CImage setWidth(String width)
    {
        this.width = width;
        return this;
    }

    public String getHeight()
    {
        return height;
    }

    public CImage setHeight(String height)
    {
        this.height = height;
        return this;
    }
}
