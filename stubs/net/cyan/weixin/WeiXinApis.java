// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.cyan.commons.util.json.JsonParser;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.nest.Application;

/**
 * The set of WeChat server APIs of one public account or mini program, configured as a named bean
 * with its app id and secret. The WeChat server is outside this machine: unless the setting
 * {@code net.cyan.weixin.WeiXinApis.url} (a System property, else cyan.properties) names a server that
 * stands for it, the APIs refuse every call and nothing is sent out. With the setting, a call of
 * {@code SomeApi.method(a, b)} is posted to {@code <url>/SomeApi/method} with the JSON object
 * {@code {"a": ..., "b": ...}}; the JSON answer is read as the method's return type (a String return
 * is the answer's text), and an HTTP error status throws {@link WeiXinException} with the status as code.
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
        String key = WeiXinApis.class.getName() + ".url";
        String url = System.getProperty(key,
                Application.getSettings() == null ? null : Application.getSettings().getProperty(key));
        if (url == null || url.isEmpty())
            throw new UnsupportedOperationException("stand-in: the WeChat server is outside this machine");
        String base = url.replaceAll("/+$", "") + "/" + apiClass.getSimpleName() + "/";
        return apiClass.cast(Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : call(base + method.getName(), method, args)));
    }

    private static Object call(String address, Method method, Object[] args) throws Exception
    {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++)
            body.put(parameters[i].getName(), args[i]);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(new JsonSerializer().serialize(body).toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null)
        {
            try (InputStream i = in)
            {
                i.transferTo(bytes);
            }
        }
        String answer = bytes.toString("UTF-8").trim();
        if (status >= 400)
            throw new WeiXinException(String.valueOf(status), answer);
        if (method.getReturnType() == void.class)
            return null;
        if (method.getReturnType() == String.class)
            return answer;
        return answer.isEmpty() ? null : new JsonParser(answer).parse(method.getGenericReturnType());
    }
}
