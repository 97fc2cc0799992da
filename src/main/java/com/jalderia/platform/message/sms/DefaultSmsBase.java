/*
 * Sends one SMS and returns the gateway's id for it, either through the in-process
 * com.jalderia.sms.SmsService or, when a server URL is set, through an HTTP gateway. send picks
 * the path by whether server is null. getConnection builds connections relative to server and, for
 * HTTPS, installs the shared socket factory from getSslSocketFactory. get performs a query-string
 * GET and parses the XML reply into a bean. clientCode goes into both kinds of gateway request and
 * is passed through to the in-process service.
 */
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.sms.SendResult;
import com.jalderia.sms.SendResultItem;
import com.jalderia.sms.SmsUser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.CacheData;
import net.cyan.commons.util.xml.XmlBeanSerializer;
import net.cyan.nest.annotation.Inject;

/**
 * 默认的短信适配器，通过短信网关的接口来实现短信发送
 */
public class DefaultSmsBase
{
    /**
     * Shared by every instance and built at most once, under the class lock in
     * getSslSocketFactory.
     */
    private static SSLSocketFactory sslSocketFactory;

    @Inject
    protected static Provider<com.jalderia.sms.SmsService> serviceProvider;

    /**
     * Base URL of the gateway; when it is null, send bypasses HTTP and calls the in-process
     * service instead.
     */
    protected String server;

    /**
     * 短信网关中会存在多帐号的情况，认证前需要把企业转化为帐号，这里是短信网关的企业内部编号
     */
    protected String clientCode;

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    public String getClientCode()
    {
        return clientCode;
    }

    public void setClientCode(String clientCode)
    {
        this.clientCode = clientCode;
    }

    protected URLConnection getConnection(String url) throws Exception
    {
        URLConnection connection = new URL(server + url).openConnection();

        if (connection instanceof HttpsURLConnection)
        {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getSslSocketFactory());
        }

        connection.setDoInput(true);

        connection.setUseCaches(false);

        return connection;
    }

    protected <T> T get(String url, String userName, String password, Class<T> clazz) throws Exception
    {
        // For url "/x", userName a, password b and clientCode c, this yields
        // "/x?userName=a&password=b&clientCode=c".
        url += "?userName=" + userName +
                "&password=" + password;

        // Left out when clientCode is null or empty.
        if (!StringUtils.isEmpty(clientCode))
            url += "&clientCode=" + clientCode;

        URLConnection connection = getConnection(url);

        connection.connect();

        InputStream in = connection.getInputStream();

        try
        {
            return (T) XmlBeanSerializer.load(in, clazz);
        }
        finally
        {
            IOUtils.close(in);
        }
    }

    protected static synchronized SSLSocketFactory getSslSocketFactory() throws Exception
    {
        if (sslSocketFactory == null)
        {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the JVM's defaults.
            sc.init(null, null, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();
        }

        return sslSocketFactory;
    }


    /**
     * Returns the gateway id of the sent message as a decimal string. An error reported by the
     * gateway becomes a SystemException.
     */
    public String send(String userName, String password, SmsUser currentUser,
                       String phone, String content, String serial) throws Exception
    {
        List<SendResultItem> results;

        if (server == null)
        {
            com.jalderia.sms.SmsService service = serviceProvider.get();

            if (currentUser == null)
                currentUser = service.getUserByLoginName(userName);

            // A single-element phone array is sent, so only the first result item is read below.
            results = service.sendSms(content, new String[]{phone}, serial, currentUser, clientCode);
        }
        else
        {
            URLConnection connection = getConnection("/sms/send");

            connection.setDoOutput(true);

            StringBuilder buffer = new StringBuilder();
            // The content is base64-encoded over its UTF-8 bytes and then URL-encoded, flagged by
            // base64=true; "hi" becomes "aGk=" and then "aGk%3D".
            buffer.append("userName=").append(URLEncoder.encode(userName, "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(password, "UTF-8"))
                    .append("&phone=").append(URLEncoder.encode(phone, "UTF-8"))
                    .append("&content=").append(URLEncoder.encode(CommonUtils.byteArrayToBase64(content.getBytes("UTF-8")), "UTF-8"))
                    .append("&base64=").append(true);
            // Here an empty clientCode is still sent, whereas get skips it when empty.
            if (clientCode != null)
            {
                buffer.append("&clientCode=").append(clientCode);
            }

            if (!StringUtils.isEmpty(serial))
                buffer.append("&serial=").append(serial);

            connection.getOutputStream().write(buffer.toString().getBytes("UTF-8"));

            connection.connect();

            InputStream in = connection.getInputStream();

            try
            {
                //为了防止出错时拿不到错误信息，这里要先把返回的信息接收下来
                CacheData cacheData = new CacheData(in);
                try
                {
                    // Parsing reads the cached copy, so the raw bytes stay available for the log
                    // below.
                    SendResult result = (SendResult) XmlBeanSerializer.load(cacheData.getInputStream(), SendResult.class);

                    if (!StringUtils.isEmpty(result.getError()))
                        throw new SystemException(result.getError());

                    results = result.getItems();
                    if (results == null || results.isEmpty())
                        throw new SystemException("send message fail");
                }
                catch (Exception ex)
                {
                    // Any failure in parsing or checking logs the raw reply text and then rethrows
                    // the same exception.
                    Tools.log("send message fail");
                    Tools.log(new String(cacheData.getBytes(), StandardCharsets.UTF_8));
                    throw ex;
                }
                finally
                {
                    cacheData.clear();
                }
            }
            finally
            {
                IOUtils.close(in);
            }
        }

        SendResultItem result = results.get(0);

        if (!StringUtils.isEmpty(result.getError()))
            throw new SystemException(result.getError());

        return Long.toString(result.getSmsId());
    }

}
