// Stand-in for the SMS gateway: the default sender logs each SMS and sends nothing out of this machine.
package com.jalderia.platform.message.sms;

import com.jalderia.platform.commons.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.cyan.commons.util.json.JsonParser;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.nest.Application;

/**
 * 缺省的短信发送器，不连接短信网关，只在本地记录日志；没有网关就没有回执，短信保持已发送的状态。
 * 设置 com.jalderia.platform.message.sms.BaseSmsSender.url（系统属性或cyan.properties）指向本机上代替短信网关的
 * 服务时，短信以JSON {"phone","content","serial"} 发到 url/send，应答的文本为短信的messageId；回执和回复从 url/receive
 * 取回，应答为回执的JSON数组（messageId、serial、phone、time、success、error，回复另有content）
 */
public class BaseSmsSender implements SmsSender, ReceiptReceiver
{
    /**
     * 代替短信网关的服务的地址，没有设置时为null
     */
    private static String getUrl()
    {
        // The key is the class name plus ".url"; the system property wins, and the application
        // settings are consulted only when they exist.
        String key = BaseSmsSender.class.getName() + ".url";
        String url = System.getProperty(key,
                Application.getSettings() == null ? null : Application.getSettings().getProperty(key));
        // An empty value counts as unset; trailing slashes are stripped so appending "/send" never
        // yields a double slash, e.g. "gw//" becomes "gw".
        return url == null || url.isEmpty() ? null : url.replaceAll("/+$", "");
    }

    /**
     * With an address configured, the SMS is posted as JSON and the trimmed response text becomes
     * the messageId, and any call failure propagates to the caller; without one, a random UUID is
     * used as the messageId and the SMS is only logged.
     */
    public void send(SmsLog smsLog) throws Exception
    {
        String url = getUrl();
        if (url != null)
        {
            Map<String, Object> sms = new LinkedHashMap<String, Object>();
            sms.put("phone", smsLog.getPhone());
            sms.put("content", smsLog.getContent());
            // The serial may be null and is sent as it is.
            sms.put("serial", smsLog.getSerial());
            smsLog.setMessageId(call(url + "/send", new JsonSerializer().serialize(sms).toString()));
            return;
        }

        smsLog.setMessageId(Tools.getUUID());

        Tools.log("sms to " + smsLog.getPhone() + (smsLog.getSerial() == null ? "" : " serial " + smsLog.getSerial())
                + ": " + smsLog.getContent());
    }

    /**
     * Polls "/receive" with an empty JSON object; an empty answer yields an empty list, otherwise
     * the body must be a JSON array of ReceiptInfo.
     */
    public Collection<ReceiptInfo> receive() throws Exception
    {
        String url = getUrl();
        if (url != null)
        {
            String answer = call(url + "/receive", "{}");
            return answer.isEmpty() ? new ArrayList<ReceiptInfo>()
                    : Arrays.asList(new JsonParser(answer).parse(ReceiptInfo[].class));
        }

        return new ArrayList<ReceiptInfo>();
    }

    /**
     * 把JSON发到代替短信网关的服务，返回应答的文本，出错的应答抛出异常
     */
    private static String call(String address, String json) throws Exception
    {
        // POSTs the body as UTF-8 JSON and returns the trimmed response text.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }

        // Reading the status sends the request; for codes of 400 and up the body comes from the
        // error stream, which may be null, hence the check.
        int status = connection.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null)
        {
            try (InputStream i = in)
            {
                i.transferTo(bytes);
            }
        }

        // Trimming keeps a trailing newline out of the messageId; an error status becomes an
        // exception carrying the status and body.
        String answer = bytes.toString("UTF-8").trim();
        if (status >= 400)
            throw new Exception("sms gateway " + status + ": " + answer);

        return answer;
    }
}
