/*
 * Sends each signed-in user's web request either down this server's own chain or to another node
 * picked by department, by reverse-proxying it or by redirecting the browser. doFilter first
 * resolves the user, signing them in automatically when a loginId parameter or cookie is present.
 * It then takes a department id from a /distribute/dept/{id}/ path or from the user, and clears
 * routing for login pages, configured prefixes, local attachments and existing temp files. For a
 * routed request it asks DistributeCache for the node and makes sure the user is signed in there
 * through login. The node's user id, department, session id and server URL are kept in the
 * RequestSession under keys starting "distribute_login_node_{nodeId}". Department switches run the
 * local chain first and then replay the request to the node without writing the node's reply.
 */
package com.jalderia.distributed;

import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.SystemException;
import com.jalderia.platform.commons.SystemExceptionHandler;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.LoginPage;
import com.jalderia.platform.login.UserOnlineInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.cyan.arachne.RequestSession;
import net.cyan.commons.httpclient.Cookie;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.HttpProxyRewriter;
import net.cyan.commons.util.io.WebUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 分布式请求的入口Filter
 */
public class DistributeFilter implements Filter
{
    /**
     * Static, so one injected provider serves every instance of the filter. It supplies the cache
     * that maps URIs and department ids to nodes.
     */
    @Inject
    private static Provider<DistributeCache> cacheProvider;

    /**
     * Used only to check whether an attachment key names an attachment stored on this server.
     */
    @Inject
    private static Provider<AttachmentDao> attachmentDaoProvider;

    /**
     * Starts at 1 from the constructor and can be replaced by the "type" init parameter. It is
     * passed to node.getServerUrl, and any value above 1 forces proxy mode for every routed
     * request.
     */
    private int type;

    /**
     * Prefixes from the comma-separated "noDistributePaths" init parameter, used exactly as split,
     * without trimming. The field stays null when the parameter is absent.
     */
    private String[] noDistributePaths;

    static
    {
        // JVM-wide setting that lets HttpURLConnection send headers it normally refuses to set,
        // such as Host. It sits in a static block so it is in force before any connection this
        // class opens.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    public DistributeFilter()
    {
        type = 1;
    }

    /**
     * Integer.parseInt is used, so a non-numeric "type" throws NumberFormatException out of init.
     * An empty or missing value keeps the default of 1.
     */
    public void init(FilterConfig filterConfig) throws ServletException
    {
        String type = filterConfig.getInitParameter("type");
        if (!StringUtils.isEmpty(type))
            this.type = Integer.parseInt(type);

        String noDistributePaths = filterConfig.getInitParameter("noDistributePaths");
        if (!StringUtils.isEmpty(noDistributePaths))
            this.noDistributePaths = noDistributePaths.split(",");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // With no RequestSession there is no routing at all, and the request goes straight to the
        // chain at the end of the method.
        RequestSession session = RequestSession.getSession(httpRequest);
        if (session != null)
        {
            // A session attribute "noDistribute" equal to the string "true" turns routing off for
            // the whole session.
            Object noDistribute = session.get("noDistribute");
            if (!"true".equals(noDistribute))
            {
                // The request parameter "$loginId$" wins over the "loginId" cookie. The value
                // drives auto-login here and is later passed to the node, both in the sign-in call
                // and in the redirect URL.
                String loginId = request.getParameter("$loginId$");
                if (loginId == null)
                    loginId = WebUtils.getCookie(httpRequest, "loginId");

                UserOnlineInfo userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(httpRequest);
                // Auto-login is only tried when nobody is signed in locally and a loginId exists.
                // The online info is read again afterwards because autoLogin may have created it.
                // If it is still null, the request goes down the local chain.
                if (userOnlineInfo == null && loginId != null)
                {
                    LoginPage.autoLogin(httpRequest, httpResponse);

                    userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(httpRequest);
                }

                if (userOnlineInfo != null)
                {
                    String uri = httpRequest.getRequestURI();
                    // A null URI ends the request here, without calling the chain.
                    if (uri == null)
                        return;

                    // Example: "/distribute/dept/12/list" gives s = "12/list" and pos = 2, so
                    // deptId is 12. "/distribute/dept/abc/x" fails to parse, and that error is
                    // swallowed. "/distribute/dept/12", with no slash after the number, gives pos
                    // = -1. In both of those cases deptId stays null and falls back to the user's
                    // department.
                    Integer deptId = null;
                    String prefix = "/distribute/dept/";
                    if (uri.startsWith(prefix))
                    {
                        String s = uri.substring(prefix.length());
                        int pos = s.indexOf('/');
                        if (pos > 0)
                        {
                            try
                            {
                                deptId = Integer.valueOf(s.substring(0, pos));
                            }
                            catch (NumberFormatException e)
                            {
                            }
                        }
                    }

                    if (deptId == null)
                        deptId = userOnlineInfo.getDeptId();

                    // Without any department there is nothing to route by, so the request falls
                    // through to the local chain.
                    if (deptId != null)
                    {
                        // b means "send this request to another node". It starts true, and each
                        // exemption below clears it.
                        boolean b = true;

                        // Site entry pages, .lp pages, the login, logout and password endpoints,
                        // the captcha, department selection and the encryption-modulus page are
                        // served here. "/sso/" paths and most "/zmoa/ods/" paths are also kept
                        // local, while the two message sub-paths under "/zmoa/ods/" are still
                        // routed.
                        if ("/".equals(uri))
                            b = false;
                        else if (uri.equalsIgnoreCase("/oa"))
                            b = false;
                        else if (uri.equalsIgnoreCase("/oa/index.jsp"))
                            b = false;
                        else if (uri.endsWith(".lp"))
                            b = false;
                        else if ("/login".equals(uri))
                            b = false;
                        else if ("/login/logoutOthers".equals(uri))
                            b = false;
                        else if ("/login/exit".equals(uri))
                            b = false;
                        else if ("/login/out".equals(uri))
                            b = false;
                        else if ("/login/password".equals(uri))
                            b = false;
                        else if ("/captcha".equals(uri))
                            b = false;
                        else if ("/login/selectDept".equals(uri))
                            b = false;
                        else if ("/net/cyan/arachne/PageUtils!getEncryptModulus.page".equals(uri))
                            b = false;
                        else if (uri != null && uri.startsWith("/zmoa/ods/")
                                && !uri.startsWith("/zmoa/ods/flow/message/")
                                && !uri.startsWith("/zmoa/ods/turn/message/"))
                            b = false;
                        else if (uri != null && uri.startsWith("/sso/"))
                            b = false;
                        else if (uri != null && noDistributePaths != null)
                        {
                            // The configured prefixes are only checked when no fixed rule above
                            // matched. The first prefix that matches clears b.
                            for (String noDistributePath : noDistributePaths)
                            {
                                if (uri.startsWith(noDistributePath))
                                {
                                    b = false;
                                    break;
                                }
                            }
                        }

                        // The first segment after "/attachment/" is the attachment key, as in
                        // "/attachment/{key}/name". A URI with no slash after the key is left to
                        // the other rules.
                        if (uri != null && uri.startsWith("/attachment/"))
                        {
                            String s = uri.substring("/attachment/".length());
                            int pos = s.indexOf('/');
                            if (pos > 0)
                            {
                                s = s.substring(0, pos);

                                // Only 32-character keys are looked up as UUIDs. A key found in
                                // the local store is served here. Lookup errors are swallowed and
                                // leave b unchanged.
                                if (s.length() == 32)
                                {
                                    try
                                    {
                                        Attachment attachment = attachmentDaoProvider.get().getAttachmentByUUID(s);
                                        if (attachment != null)
                                            b = false;
                                    }
                                    catch (Throwable e)
                                    {
                                    }
                                }

                                // When routing is still on, the key is decoded as a numeric id,
                                // and its integer quotient by 10000000000 is compared with this
                                // system's code. For example, a decoded id of 30000000042 gives 3,
                                // so it stays local when the system code is 3. A key that fails to
                                // decode leaves b unchanged.
                                if (b)
                                {
                                    try
                                    {
                                        long id = Attachment.decodeId(s);
                                        long nodeId = id / 10000000000L;
                                        if (nodeId == Tools.getSystemCode())
                                            b = false;
                                    }
                                    catch (Throwable e)
                                    {
                                    }
                                }
                            }
                        }

                        // Temp HTML files that exist under this server's application path are
                        // served locally. Missing ones are routed.
                        if (uri != null && uri.startsWith("/htmltemp/"))
                        {
                            File file = new File(Tools.getAppPath(uri));
                            if (file.exists())
                                b = false;
                        }

                        // && binds tighter than ||, so the POST check applies only to
                        // "/login/selectDept". "/mobile/office/setDept" counts as a department
                        // switch for any method.
                        boolean selectDept = false;
                        if ("/login/selectDept".equals(uri) && "POST".equalsIgnoreCase(httpRequest.getMethod())
                                || "/mobile/office/setDept".equals(uri))
                        {
                            // This turns routing back on, even though "/login/selectDept" was
                            // exempted above. The local chain runs first so that the department
                            // change takes effect here, and its response is the one the client
                            // receives.
                            b = true;

                            filterChain.doFilter(request, response);

                            //需要重新获取话部门
                            userOnlineInfo = UserOnlineInfo.getUserOnlineInfo(httpRequest);
                            // The newly selected department replaces any department taken from the
                            // URI. It decides the node lookup below.
                            deptId = userOnlineInfo.getDeptId();

                            selectDept = true;
                        }

                        if (b)
                        {
                            try
                            {
                                // The URI mapping is tried first, except on department switches,
                                // where only the new department counts. The department mapping is
                                // the fallback.
                                DistributeCache cache = cacheProvider.get();

                                NodeInfo node = null;
                                if (!selectDept)
                                    node = cache.getNodeByUri(uri);
                                if (node == null)
                                    node = cache.getNodeByDeptId(deptId);

                                // With no node, or a SELF node, the request continues locally. For
                                // a department switch it ends at the check further down, because
                                // the local chain has already run.
                                if (node != null && node.getMode() != DistributeMode.SELF)
                                {
                                    DistributeMode mode = node.getMode();

                                    // Mode rules: when type is above 1, every routed request is
                                    // proxied. When type is 1, the node's own mode applies, except
                                    // that department switches and server names containing the
                                    // fragment checked below are proxied.
                                    if (type > 1)
                                    {
                                        mode = DistributeMode.PROXY;
                                    }
                                    else
                                    {
                                        if (selectDept)
                                            mode = DistributeMode.PROXY;
                                        else
                                        {
                                            String serverName = httpRequest.getServerName();
                                            if (serverName != null && serverName.contains("gdzwfw"))
                                            {
                                                //该域名下强制采用反向代理的方式
                                                mode = DistributeMode.PROXY;
                                            }
                                        }
                                    }

                                    // Redirect mode is only used for GET. Any other method in
                                    // redirect mode ends here with nothing written and the chain
                                    // not called.
                                    if (mode==DistributeMode.REDIRECT && !"GET".equalsIgnoreCase(httpRequest.getMethod()))
                                        return;

                                    // The session records, per node, the online id and department
                                    // last signed in there. It also records the node session id
                                    // and, in proxy mode, the server URL.
                                    String sessionCookieName = node.getSessionCookieName();
                                    String id = userOnlineInfo.getId();

                                    String id1 = (String) session.get("distribute_login_node_" + node.getNodeId());
                                    Integer deptId1 = (Integer) session.get("distribute_login_node_" + node.getNodeId() + "_deptId");

                                    String cookieSessionId = null;

                                    WebUtils.getCookie(httpRequest, sessionCookieName);

                                    String sessionId;
                                    // In redirect mode the node session id can come only from this
                                    // server's session, and without one id1 is cleared to force a
                                    // fresh sign-in. In proxy mode the browser's cookie under the
                                    // node's cookie name is preferred, because this filter sets
                                    // that cookie on proxied requests.
                                    if (mode==DistributeMode.REDIRECT)
                                    {
                                        sessionId =
                                                (String) session.get("distribute_login_node_" + node.getNodeId() + "_sessionId");

                                        if (sessionId==null)
                                            id1=null;
                                    }
                                    else
                                    {
                                        cookieSessionId = WebUtils.getCookie(httpRequest, sessionCookieName);
                                        if (StringUtils.isEmpty(cookieSessionId))
                                        {
                                            sessionId =
                                                    (String) session.get("distribute_login_node_" + node.getNodeId() + "_sessionId");
                                        }
                                        else
                                            sessionId = cookieSessionId;
                                    }

                                    String serverUrl = null;
                                    // A new sign-in is needed when there is no record, when the
                                    // user differs, or when the department differs. For example, a
                                    // record for department 5 while deptId is now 7 triggers login
                                    // again. A department switch without a matching record stops
                                    // here, since the local chain has already answered.
                                    if (id1 == null || !id1.equals(id) || deptId1 == null || !deptId1.equals(deptId))
                                    {
                                        if (selectDept)
                                            return;

                                        serverUrl = node.getServerUrl(type);

                                        // login returns the session id from the node's Set-Cookie,
                                        // or the id passed in when none came back.
                                        sessionId = login(userOnlineInfo, loginId, sessionId, serverUrl, sessionCookieName, node.getNodeId());
                                        session.set("distribute_login_node_" + node.getNodeId(), id);
                                        session.set("distribute_login_node_" + node.getNodeId() + "_deptId", deptId);
                                        // An empty session id is not stored, so a previously
                                        // stored id survives.
                                        if (!StringUtils.isEmpty(sessionId))
                                            session.set("distribute_login_node_" + node.getNodeId() + "_sessionId", sessionId);

                                        // Storing the server URL lets later proxied requests reuse
                                        // the same server without another getServerUrl call.
                                        if (mode == DistributeMode.PROXY)
                                            session.set("distribute_login_node_" + node.getNodeId() + "_server", serverUrl);
                                    }


                                    if (mode==DistributeMode.PROXY)
                                    {
                                        // The cookie is set on the browser only when the node
                                        // session differs from what the browser sent. In that case
                                        // sessionId stays set, so the outgoing Cookie header is
                                        // rewritten as well, because this request still carries
                                        // the old value. Otherwise it is nulled, and the incoming
                                        // Cookie header is copied unchanged.
                                        if (!StringUtils.isEmpty(sessionId) && !sessionId.equals(cookieSessionId))
                                            WebUtils.setCookie(httpResponse, httpRequest, sessionCookieName, sessionId);
                                        else
                                            sessionId = null;

                                        // serverUrl is null when no sign-in happened on this
                                        // request. The stored URL is used then, or a fresh one is
                                        // computed and stored.
                                        if (serverUrl == null)
                                        {
                                            String s = "distribute_login_node_" + node.getNodeId() + "_server";
                                            serverUrl = (String) session.get(s);
                                            if (serverUrl == null)
                                            {
                                                serverUrl = node.getServerUrl(type);
                                                session.set(s, serverUrl);
                                            }
                                        }

                                        String url = serverUrl + uri;
                                        String queryString = httpRequest.getQueryString();
                                        if (!StringUtils.isEmpty(queryString))
                                            url += '?' + queryString;

                                        // Final copies so the anonymous subclass below can read
                                        // them.
                                        final boolean b2 = selectDept;
                                        final String sessionId1 = sessionId;

                                        // The anonymous subclass rewrites the outgoing Cookie
                                        // header. On department switches it also drops the node's
                                        // status, headers and body, so the local chain's response
                                        // is what the client gets.
                                        new HttpProxyRewriter(url)
                                        {
                                            @Override
                                            protected void copyInputHeader0(String headerName,
                                                                            HttpServletRequest request, URLConnection connection)
                                                    throws IOException {
                                                // With no incoming cookies it sends just "name=id".
                                                // Otherwise it replaces the matching pair or appends
                                                // one. Example with cookie name JSID and new id n:
                                                // "a=1; JSID=old" becomes "a=1; JSID=n", and "a=1"
                                                // becomes "a=1; JSID=n".
                                                if ("cookie".equalsIgnoreCase(headerName) && sessionId1 != null)
                                                {
                                                    String s = request.getHeader(headerName);
                                                    if (StringUtils.isEmpty(s))
                                                    {
                                                        s = sessionCookieName + '=' + sessionId1;
                                                    }
                                                    else
                                                    {
                                                        StringBuilder builder = new StringBuilder();
                                                        String[] ss = s.split(";");
                                                        boolean b = false;
                                                        for (String s1 : ss)
                                                        {
                                                            s1 = s1.trim();
                                                            if (s1.startsWith(sessionCookieName+'='))
                                                            {
                                                                b = true;
                                                                s1 = sessionCookieName + '=' + sessionId1;
                                                            }

                                                            if (builder.length() > 0)
                                                                builder.append("; ");

                                                            builder.append(s1);
                                                        }

                                                        if (!b)
                                                        {
                                                            builder.append("; ").append(sessionCookieName)
                                                                    .append('=').append(sessionId1);
                                                        }

                                                        s = builder.toString();
                                                    }

                                                    connection.addRequestProperty(headerName, s);
                                                }
                                                else
                                                    super.copyInputHeader0(headerName, request, connection);
                                            }

                                            @Override
                                            protected void setStatus(URLConnection connection, HttpServletResponse response)
                                                    throws IOException
                                            {
                                                // Skipped on department switches, because the local
                                                // chain has already written the response.
                                                if (!b2)
                                                    super.setStatus(connection, response);
                                            }

                                            @Override
                                            protected void copyOutputHeaders(URLConnection connection,
                                                                             HttpServletResponse response, HttpServletRequest request) throws IOException
                                            {
                                                if (!b2)
                                                    super.copyOutputHeaders(connection, response, request);
                                            }

                                            @Override
                                            protected void copyOutputStream(URLConnection connection,
                                                                            InputStream in,
                                                                            HttpServletResponse response) throws IOException
                                            {
                                                if (!b2)
                                                    super.copyOutputStream(connection, in, response);
                                            }
                                        }.rewrite(httpRequest, httpResponse);
                                    }
                                    else
                                    {
                                        // The browser is sent to the node's /sso/redirect with the
                                        // loginId, the encoded path and, when known, the node
                                        // session id under a parameter named "$" + cookie name +
                                        // "$". For example, uri "/oa/list", server name h and
                                        // query "p=1" give the path "/oa/list?$serverName$=h&p=1"
                                        // before encoding.
                                        String internetUrl = node.getInternetUrl1();

                                        String url = internetUrl + "/sso/redirect";
                                        String s = uri;
                                        String serverName = request.getServerName();

                                        s += "?$serverName$=" + serverName;

                                        String queryString = httpRequest.getQueryString();
                                        if (!StringUtils.isEmpty(queryString))
                                            s += "&" + queryString;

                                        url += "?$loginId$=" + loginId +"&path="+ WebUtils.encode(s);
                                        if (!StringUtils.isEmpty(sessionId))
                                            url += "&$" + sessionCookieName + "$=" + sessionId;

                                        httpResponse.sendRedirect(url);
                                    }

                                    // Once the request is proxied or redirected, the local chain
                                    // is not called.
                                    return;
                                }
                            }
                            catch (Throwable ex)
                            {
                                // Any failure while routing is logged and handed to
                                // SystemExceptionHandler to answer the request, and the chain is
                                // not called.
                                Tools.log(ex);

                                SystemExceptionHandler.process(ex, httpRequest, httpResponse);

                                return;
                            }
                        }

                        // A department switch has already run the local chain, so it must not run
                        // a second time.
                        if (selectDept)
                            return;
                    }
                }
            }
        }

        // Reached by every request that was not proxied, redirected or ended above.
        filterChain.doFilter(request, response);
    }

    /**
     * Signs the user in on a node by calling its /sso/internal endpoint. The call carries the
     * online id, the encoded loginId (the text "null" when absent), the userId, the deptId held in
     * userOnlineInfo, the certificate fields when non-empty, the login time as yyyyMMddHHmmss and
     * the nodeId. The body must be exactly "ok"; any other body becomes the message of a
     * SystemException. The node session id comes from the first Set-Cookie with the given cookie
     * name, or the passed sessionId is returned when there is none.
     */
    public String login(UserOnlineInfo userOnlineInfo, String loginId, String sessionId,
                        String server, String sessionCookieName, Integer nodeId) throws Exception
    {
        String s = server + "/sso/internal?id=" + userOnlineInfo.getId() + "&loginId="
                + (loginId == null ? null : WebUtils.encode(loginId))
                + "&userId=" + userOnlineInfo.getUserId() + "&deptId=" + userOnlineInfo.getDeptId();

        if (!StringUtils.isEmpty(userOnlineInfo.getCertId()))
            s += "&certId=" + userOnlineInfo.getCertId();
        if (!StringUtils.isEmpty(userOnlineInfo.getCertName()))
            s += "&certName=" + WebUtils.encode(userOnlineInfo.getCertName());

        s+= "&loginTime=" +DateUtils.toString(userOnlineInfo.getLoginTime(), "yyyyMMddHHmmss")
                + "&nodeId=" + nodeId;

        URL url = new URL(s);
        URLConnection connection = url.openConnection();
        // Connecting gives up after 1000 ms.
        connection.setConnectTimeout(1000);

        // Sending the known node session lets the node sign the user into that same session.
        if (!StringUtils.isEmpty(sessionId))
            connection.setRequestProperty("Cookie", sessionCookieName + "=" + sessionId);

        connection.connect();

        InputStream in = connection.getInputStream();

        String result = new String(IOUtils.streamToBytes(in), "UTF-8");

        if (!"ok".equals(result))
            throw new SystemException(result);

        // Only the first cookie whose name equals sessionCookieName is used.
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        if (cookies != null && cookies.size() > 0)
        {
            for (String cookieString : cookies)
            {
                Cookie cookie = new Cookie(cookieString);
                if (cookie.getName().equals(sessionCookieName))
                    return cookie.getValue();
            }
        }

        return sessionId;
    }

    public void destroy()
    {
    }



}
