// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

/**
 * A button of a public account's menu; the subclasses are its kinds.
 */
public abstract class Button
{
    private String name;

    protected Button(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
