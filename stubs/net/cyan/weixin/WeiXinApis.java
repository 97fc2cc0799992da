// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin;

/**
 * The set of WeChat server APIs of one public account or mini program, configured as a named bean
 * with its app id and secret. The WeChat server is outside this machine: the stand-in declares the
 * APIs but sends nothing out.
 */
public class WeiXinApis
{
    private String appid;

    private String secret;

    public String getAppid()
    {
        return appid;
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    /**
     * Gives the API of the given type bound to this account.
     *
     * @param apiClass the API type, e.g. {@code MenuApi.class}
     * @param <T>      the API type
     * @return the API
     */
    public <T> T createApi(Class<T> apiClass)
    {
        throw new UnsupportedOperationException("stand-in: the WeChat server is outside this machine");
    }
}
