// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.menu;

/**
 * A menu button that opens a page of a mini program; the url is opened by clients that cannot open
 * mini programs.
 */
public class MiniProgramButton extends Button
{
    private String url;

    private String appid;

    private String pagepath;

    public MiniProgramButton(String name, String url, String appid, String pagepath)
    {
        super(name);
        this.url = url;
        this.appid = appid;
        this.pagepath = pagepath;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getAppid()
    {
        return appid;
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public String getPagepath()
    {
        return pagepath;
    }

    public void setPagepath(String pagepath)
    {
        this.pagepath = pagepath;
    }
}
