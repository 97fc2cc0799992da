// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin;

/**
 * An error answered by the WeChat server, carrying its error code.
 */
public class WeiXinException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String code;

    public WeiXinException(String code, String message)
    {
        super(message);
        this.code = code;
    }

    public WeiXinException(String message)
    {
        this(null, message);
    }

    public String getCode()
    {
        return code;
    }
}
