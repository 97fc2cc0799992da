/*
 * Holds the HTTP side of one external login. It keeps a server prefix, one HttpClient created with
 * the context and shared by all its requests, and an attribute map created on demand. getURL
 * prepends the server and splits the result into a host part and a path. request sends through the
 * client's helper for that host without following redirects, and get and post are shorthands for
 * it.
 */
package com.jalderia.platform.singleinput;

import java.util.HashMap;
import java.util.Map;

import net.cyan.commons.httpclient.HttpClient;
import net.cyan.commons.httpclient.HttpContent;
import net.cyan.commons.httpclient.HttpHelper;
import net.cyan.commons.httpclient.HttpRequest;
import net.cyan.commons.httpclient.HttpResponse;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.Tuple;

/**
 * 单点登录的HTTP的上下文信息
 */
public class HttpSingleInputContext extends SingleInputContext
{
    private static final long serialVersionUID = -2742312484275743921L;

    /**
     * server地址
     */
    private String server;

    /**
     * HttpClient对象用于关联这个session
     */
    private HttpClient client = new HttpClient();

    /**
     * 用于存取值属性的map
     */
    private Map<String, Object> attributes;

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public HttpClient getClient()
    {
        return client;
    }

    public <T> T getAttribute(String name)
    {
        // Unchecked cast: the type comes from the caller's assignment, so a stored value of
        // another type fails there with ClassCastException.
        return attributes == null ? null : (T) attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        // The map is created on the first set; get, remove and has treat a missing map as empty.
        if (attributes == null)
            attributes = new HashMap<String, Object>();

        attributes.put(name, value);
    }

    public void removeAttribute(String name)
    {
        if (attributes != null)
            attributes.remove(name);
    }

    public boolean hasAttribute(String name)
    {
        return attributes != null && attributes.containsKey(name);
    }

    /**
     * 获取拆分后的Server和Path,一般String的url是String的server+String的path组成的
     *
     * @param url 通过输入的url字符串拆分成tuple内容值对
     * @return 返回拆分后url字符串中的tuple内容值对
     */
    public Tuple<String, String> getURL(String url)
    {
        if (!StringUtils.isEmpty(server))
        {
            url = server + url;
        }

        String server, path;

        int index = url.indexOf("://");
        if (index >= 0)
            index = url.indexOf("/", index + 3);
        else
            index = url.indexOf("/");

        if (index >= 0)
        {
            server = url.substring(0, index);
            path = url.substring(index);
        } else
        {
            server = url;
            // With no slash the whole string is the host and the path defaults to "/".
            path = "/";
        }

        return new Tuple<String, String>(server, path);
    }

    /**
     * 使用GET方法发送请求
     * @param path  客户端请求URL字符串
     * @param headers 头部信息
     * @return HttpResponse消息返回值
     * @throws Exception 可能产生的各种Exception
     */
    public HttpResponse get(String path, Map<String, String> headers) throws Exception
    {
        return request(path, "GET", null, headers);
    }

    /**
     * 使用POST方法发送请求
     * @param path 客户端请求URL字符串
     * @param content Http的HttpContent消息
     * @param headers 头部信息
     * @return HttpResponse消息返回值
     * @throws Exception 可能产生的各种Exception
     */
    public HttpResponse post(String path, HttpContent content, Map<String, String> headers) throws Exception
    {
        return request(path, "POST", content, headers);
    }

    /**
     * 发送path请求，并把返回数据装在HttpResponse里，不自动跟随重定向
     * @param path 客户端请求URL字符串
     * @param method 请求的方法:POST  GET
     * @param content Http的HttpContent消息
     * @param headers 头部信息
     * @return HttpResponse消息返回值
     * @throws Exception 可能产生的各种Exception
     */
    public HttpResponse request(String path, String method, HttpContent content, Map<String, String> headers) throws Exception
    {
        Tuple<String, String> url = getURL(path);

        // Requests go through the context's single client, which supplies a helper for the host
        // part.
        HttpHelper helper = client.getHelper(url.getE1());
        HttpRequest request = helper.request(url.getE2(), method);
        // The caller receives any redirect response itself instead of its target.
        request.setFollowRedirects(false);

        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // GET passes null content.
        HttpResponse response = request.connect(content);
        return response;
    }
}
