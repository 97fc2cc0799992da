/*
 * Uses a normalised URL prefix as the state. Subclasses extract the prefix; it is stripped from
 * URLs sent out and put back on auth URLs that return.
 */
package com.jalderia.platform.menu;

import net.cyan.commons.util.StringUtils;

/**
 * 按URL前缀区分系统
 */
public abstract class PrefixMenuAuthsProvider extends RemoteMenuAuthsProvider<String>
{
    /**
     * When false, URLs pass through unchanged in both directions.
     */
    protected boolean encodePrefix = true;

    public boolean isEncodePrefix()
    {
        return encodePrefix;
    }

    public void setEncodePrefix(boolean encodePrefix)
    {
        this.encodePrefix = encodePrefix;
    }

    public abstract String getPrefix(String url);

    @Override
    public String getState(String url)
    {
        // Gives a leading slash and no trailing slash, so "app/" becomes "/app". An empty prefix
        // yields a null state.
        String prefix = getPrefix(url);
        if(StringUtils.isEmpty(prefix))
            return null;

        if(!prefix.startsWith("/"))
            prefix = "/" + prefix;

        if(prefix.endsWith("/"))
            prefix = prefix.substring(0, prefix.length() - 1);

        return prefix;
    }

    @Override
    public String getRemoteUrl(String url, String prefix)
    {
        // With prefix "/app", "/app/user/list" becomes "/user/list"; the url is expected to begin
        // with the prefix.
        if(encodePrefix && prefix != null)
            return url.substring(prefix.length());
        else
            return url;
    }

    @Override
    public String getAccessUrl(String remoteUrl, String prefix)
    {
        // Reverses getRemoteUrl: "/user/list" with "/app" gives "/app/user/list".
        if(encodePrefix && prefix != null)
            return prefix + remoteUrl;
        else
            return remoteUrl;
    }
}
