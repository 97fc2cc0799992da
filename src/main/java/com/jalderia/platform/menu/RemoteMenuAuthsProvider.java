/*
 * Fetches a menu URL's auths either from a remote server or from the local Menu lookup, depending
 * on a state derived from the URL. It then rewrites each auth URL into the form used to access it
 * here. Subclasses define the state, the server for it, and both URL translations.
 */
package com.jalderia.platform.menu;

import java.lang.reflect.Type;
import java.util.List;

import net.cyan.commons.httpclient.HttpClient;
import net.cyan.commons.httpclient.HttpRequest;
import net.cyan.commons.httpclient.HttpResponse;
import net.cyan.commons.util.BeanUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.json.JsonParser;

public abstract class RemoteMenuAuthsProvider<S> implements MenuAuthsProvider
{
    public abstract S getState(String url);

    public abstract String getRemoteUrl(String url, S state);

    public abstract String getAccessUrl(String remoteUrl, S state);

    public abstract String getServer(S state);

    /**
     * 获取菜单的权限列表，未配置远程服务器时读取当前系统的权限设置，否则使用远程权限
     *
     * @param url  url
     * @return 菜单的权限列表
     */
    @Override
    public List<MenuAuth> getAuths(String url) throws Exception
    {
        List<MenuAuth> auths;
        // The state is computed once and shared by the server lookup and both translations, so
        // they agree.
        S state = getState(url);
        String server = getServer(state);

        if(!StringUtils.isEmpty(server))
        {
            HttpClient client = new HttpClient();

            // Remote case: a GET to server plus "/menu/auths" carrying the translated url and
            // asking for JSON, which is parsed into a MenuAuth list.
            HttpRequest request = client.get(server + "/menu/auths");
            request.addParameter("url", getRemoteUrl(url, state));

            request.addHeader("Accept", "application/json");

            HttpResponse response = request.connect();

            auths = (List<MenuAuth>) new JsonParser(response.getString()).
                parse((Type) BeanUtils.getTypeForName("List<com.jalderia.platform.menu.MenuAuth>"));
        }
        else
        {
            // The local case also passes the url through getRemoteUrl, so the lookup uses the same
            // form a remote server would get.
            auths = Menu.getMenuAuths(getRemoteUrl(url, state));
        }

        // A null result is returned as is; null auth URL lists are skipped.
        if(auths != null)
        {
            for (MenuAuth auth : auths)
            {
                List<MenuAuthUrl> authUrls = auth.getAuthUrls();
                if(authUrls != null)
                {
                    for (MenuAuthUrl authUrl : authUrls)
                    {
                        authUrl.setUrl(getAccessUrl(authUrl.getUrl(), state));
                    }
                }
            }
        }

        return auths;
    }
}
