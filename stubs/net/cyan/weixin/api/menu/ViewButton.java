// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

/**
 * A menu button that opens a web page.
 */
public class ViewButton extends Button
{
    private String url;

    public ViewButton(String name, String url)
    {
        super(name);
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
