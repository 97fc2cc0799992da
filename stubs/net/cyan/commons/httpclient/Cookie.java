// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.commons.httpclient;

/**
 * A cookie read from a Set-Cookie header ("name=value; Path=/; ...").
 */
public class Cookie
{
    private final String name;

    private final String value;

    public Cookie(String setCookie)
    {
        String pair = setCookie.split(";", 2)[0];
        int i = pair.indexOf('=');
        this.name = (i < 0 ? pair : pair.substring(0, i)).trim();
        this.value = i < 0 ? "" : pair.substring(i + 1).trim();
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
