package com.jalderia.weixin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * Stands for the WeChat server in tests: a server on 127.0.0.1 that the WeiXinApis stand-in is pointed at (setting
 * net.cyan.weixin.WeiXinApis.url). A login code "c-X" or an auth code gives the open id "o-X", a phone code "p-NUMBER"
 * the phone NUMBER, an open id the nickname "nick-" + open id, a scene a QR code url; the menu created is the one
 * read back; any other code is refused.
 */
public final class WeChatServer
{
    private static final String SETTING = "net.cyan.weixin.WeiXinApis.url";

    /**
     * Only the first code, openId or sceneId in the body is taken; no other field is read.
     */
    private static final Pattern VALUE = Pattern.compile("\"(code|openId|sceneId)\"\\s*:\\s*\"([^\"]*)\"");

    private static HttpServer server;

    /**
     * The account's menu as the last create gave it.
     */
    private static String menu = "{\"menu\":{\"button\":[]}}";

    /**
     * The calls received, as "Api/method value".
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private WeChatServer()
    {
    }

    public static void start() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back when the setting is made.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            // The leading slash is dropped, giving "Api/method", e.g. "QrApi/createQr".
            String call = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = VALUE.matcher(body);
            // A body with none of these fields gives the empty value, and the call is still
            // recorded.
            String value = m.find() ? m.group(2) : "";
            CALLS.add(call + " " + value);
            String answer = null;
            if (call.equals("AppAuthApi/code2Session") && value.startsWith("c-"))
                answer = "{\"openid\":\"o-" + value.substring(2) + "\"}";
            else if (call.equals("WxAppUserApi/getUserPhoneNumber") && value.startsWith("p-"))
                answer = "{\"purePhoneNumber\":\"" + value.substring(2) + "\"}";
            else if (call.equals("UserApi/getUserInfo"))
                answer = "{\"nickname\":\"nick-" + value + "\",\"headimgurl\":\"http://127.0.0.1/img/" + value + "\"}";
            else if (call.equals("MenuApi/create"))
                answer = menu = body;
            else if (call.equals("MenuApi/get") || call.equals("MenuApi/delete"))
                answer = call.endsWith("get") ? menu : (menu = "{\"menu\":{\"button\":[]}}");
            else if (call.equals("QrApi/createQr"))
                answer = "{\"url\":\"http://127.0.0.1/q/" + value + "\"}";
            // Anything not matched above, e.g. a login code without the "c-" prefix, is answered
            // 400.
            byte[] bytes = (answer == null ? "{\"message\":\"invalid code\"}" : answer).getBytes(StandardCharsets.UTF_8);
            // The length is that of the UTF-8 bytes, not of the string, since a menu body may hold
            // Chinese text.
            exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static void stop()
    {
        System.clearProperty(SETTING);
        // A delay of 0 waits for no exchange still running.
        server.stop(0);
    }
}
