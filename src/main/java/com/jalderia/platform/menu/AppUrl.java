/*
 * Wraps a Url built from a URL pattern and an HTTP method, and hands every match overload straight
 * to it. It also records which app ids reach this URL and under which auth names.
 */
package com.jalderia.platform.menu;

import com.jalderia.platform.commons.Url;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AppUrl
{
    private Url url;

    /**
     * Keyed by app id; each value lists auth names without duplicates, which addApp keeps true.
     */
    private Map<String, Collection<String>> appMap = new HashMap<String, Collection<String>>();

    AppUrl(String url, String method)
    {
        this.url = new Url(url, method);
    }

    public boolean matches(HttpServletRequest request)
    {
        return url.matches(request);
    }

    public boolean matches(String path, String query, String method)
    {
        return url.matches(path, query, method);
    }

    public boolean matches(String url, String method)
    {
        return this.url.matches(url, method);
    }

    public boolean matches(String url)
    {
        return this.url.matches(url);
    }

    public boolean matches(String path, Map<String, String[]> parameterMap, String method)
    {
        return url.matches(path, parameterMap, method);
    }

    /**
     * The first auth seen for an app creates that app's list. Later calls add an auth only if it
     * is absent, so addApp("a", "x") called twice leaves ["x"].
     */
    void addApp(String appId, String auth)
    {
        Collection<String> auths = appMap.get(appId);
        if(auths == null)
        {
            appMap.put(appId, auths = new ArrayList<String>());
            auths.add(auth);
        }
        else if(!auths.contains(auth))
        {
            auths.add(auth);
        }
    }

    public Map<String, Collection<String>> getAppMap()
    {
        return appMap;
    }

    public String getPrefix()
    {
        return url.getPrefix();
    }
}
