/*
 * Servlet filter that builds one access record per request and then always passes the request down
 * the chain. It skips requests whose URI is "/remotecall" or "/captcha" or ends in a listed
 * static-file extension. A record holds request metadata, parameters with password-like values
 * masked, cookie names with every value masked, and the online user's ids when one is logged in.
 * Finished records are pushed onto a JobQueue whose run method hands each to the injected
 * AccessLogger. init must run first, since it fills the extension set and the server name.
 */
package com.jalderia.platform.log;

import com.jalderia.platform.login.UserOnlineInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.commons.collections.JobQueue;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 访问日志记录类
 */
public class AccessLogFilter implements Filter
{
    /**
     * Each queued record is passed to the logger, which is resolved lazily on first use.
     */
    private final JobQueue<AccessRecord> queue = new JobQueue<AccessRecord>()
    {
        protected void run(AccessRecord accessRecord) throws Exception
        {
            getLogger().log(accessRecord);
        }
    };

    @Inject
    private static Provider<AccessLogger> loggerProvider;

    /**
     * Lower-case file extensions whose requests are not logged; filled in init.
     */
    private final Set<String> no_log_exts = new HashSet<String>();

    private String serverName;

    private AccessLogger logger;

    /**
     * Fetched from the injected provider once, then reused.
     */
    private AccessLogger getLogger()
    {
        if(logger == null)
            logger = loggerProvider.get();

        return logger;
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
        no_log_exts.add("js");
        no_log_exts.add("css");
        no_log_exts.add("jpg");
        no_log_exts.add("jpge");
        no_log_exts.add("gif");
        no_log_exts.add("bmp");
        no_log_exts.add("png");
        no_log_exts.add("swf");
        no_log_exts.add("lp");

        //记录服务器名
        serverName = filterConfig.getInitParameter("serverName");
        // Falls back to the local host address, or to "" if it cannot be resolved.
        // BaseAccessLogger puts this value into its file names.
        if (StringUtils.isEmpty(serverName))
        {
            try
            {
                serverName = InetAddress.getLocalHost().getHostAddress();
            }
            catch (UnknownHostException ex)
            {
                serverName = "";
            }
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        boolean logAccess = true;

        String uri = WebUtils.getRequestURI(httpRequest);

        AccessRecord record = null;

        //某些地址不记录访问日志
        if("/remotecall".equals(uri) || "/captcha".equals(uri))
            logAccess = false;

        //记录访问日志，除了静态的js,css文件的请求外
        int index = uri.lastIndexOf(".");
        // Takes the text after the last dot anywhere in the URI and compares it in lower case, so
        // "/app.JS" is skipped. A dot at position 0 is not treated as an extension.
        if(index > 0)
        {
            String ext = uri.substring(index + 1);
            if(no_log_exts.contains(ext.toLowerCase()))
                logAccess = false;
        }

        //记录日志
        if(logAccess)
        {
            record = new AccessRecord();
            record.setId(CommonUtils.uuid());
            record.setUri(uri);
            record.setAccessTime(new Date());
            record.setMethod(httpRequest.getMethod());
            record.setIp(WebUtils.getRemoteAddr(httpRequest));
            record.setOs(WebUtils.getOS(httpRequest));
            record.setNavigator(WebUtils.getNavigator(httpRequest));
            record.setUserAgent(httpRequest.getHeader("user-agent"));
            record.setCookies(maskCookies(httpRequest.getHeader("Cookie")));
            record.setServer(serverName);

            // "$$time$$" is dropped. A single-valued parameter is stored as its string and a
            // multi-valued one as the whole array. parameters stays null when no other parameter
            // remains.
            Map<String, String[]> parameterMap = request.getParameterMap();
            if(parameterMap != null)
            {
                Map<String, Object> parameters = null;
                for (Map.Entry<String, String[]> entry : parameterMap.entrySet())
                {
                    String name = entry.getKey();
                    
                    if (!"$$time$$".equals(name))
                    {
                        String[] values = entry.getValue();

                        Object value = isSecretName(name) ? "***" : (values.length > 1 ? values : values[0]);

                        if (parameters == null)
                            parameters = new HashMap<String, Object>();

                        parameters.put(name, value);
                    }
                }

                record.setParameters(parameters);
            }

            // User, dept and login ids are set only when online info is found.
            UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(httpRequest);
            if(userOnlineInfo != null)
            {
                record.setUserId(userOnlineInfo.getUserId());
                record.setDeptId(userOnlineInfo.getDeptId());
                record.setLoginId(userOnlineInfo.getLoginId());
            }

            // The record is queued before the chain runs, so it describes the request only, never
            // its outcome.
            queue.push(record);
        }

        // Reached for every request, logged or not.
        filterChain.doFilter(request, response);
    }

    /**
     * Case-insensitive substring test, so "userPassword" and "PWD2" are both masked. A null name
     * is not secret.
     */
    private static boolean isSecretName(String name)
    {
        String lower = name == null ? "" : name.toLowerCase();
        return lower.contains("passw") || lower.contains("pwd");
    }

    /**
     * Keeps cookie names and masks values: "a=1; b=2" becomes "a=***; b=***", and a part without
     * '=' such as "x" becomes "x=***". Null stays null.
     */
    private static String maskCookies(String cookies)
    {
        if (cookies == null)
            return null;

        StringBuilder buf = new StringBuilder();
        for (String part : cookies.split(";"))
        {
            int eq = part.indexOf('=');
            if (buf.length() > 0)
                buf.append("; ");
            buf.append(eq >= 0 ? part.substring(0, eq).trim() : part.trim()).append("=***");
        }
        return buf.toString();
    }

    public void destroy()
    {

    }
}
