/*
 * Serves the web endpoints for single sign-on between this system and other servers. Request
 * parameters are bound into the fields (userId, deptId, path, base64Path, checkNumber, server)
 * through the accessors before a service method runs. ssoLogin accepts an incoming check number
 * and redirects to a target path. check answers a yes or no query about a check number. forward
 * builds the redirect that sends the current session user to another configured server, and
 * encodeUrlValue escapes each value placed into that address.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.User;

import javax.servlet.http.HttpServletRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.PlainText;
import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.commons.util.io.WebUtils;

/**
 * sso单点登录服务
 *
 */
@Service
public class SSOPage extends SSOBasePage
{
    /**
     * 用户id
     */
    private String userId;

    /**
     * 部门id
     */
    private String deptId;

    /**
     * 功能地址
     */
    private String path;

    /**
     * base64编码的功能地址
     */
    private String base64Path;

    /**
     * 单点登录验证码
     */
    private String checkNumber;

    /**
     * 客户端编号
     */
    private String server;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getBase64Path()
    {
        return base64Path;
    }

    public void setBase64Path(String base64Path)
    {
        this.base64Path = base64Path;
    }

    public String getIndex()
    {
        return index;
    }

    public void setIndex(String index)
    {
        this.index = index;
    }

    public String getCheckNumber()
    {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber)
    {
        this.checkNumber = checkNumber;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(String server)
    {
        this.server = server;
    }

    /**
     * 使用checkNumber验证码登录
     *
     * @return 返回功能地址
     * @throws Exception 系统错误
     */
    @Service(url = "/sso/login")
    @Redirect
    public String ssoLogin() throws Exception
    {
        // Copies the bound request fields into an SSOLogin, which validates them against
        // ssoService and then supplies the resolved user, department and server.
        SSOLogin ssoLogin = new SSOLogin();
        ssoLogin.setServer(server);
        ssoLogin.setUserId(userId);
        ssoLogin.setDeptId(deptId);
        ssoLogin.setCheckNumber(checkNumber);

        // A failed validation returns null, so no target path is produced.
        if (!ssoLogin.login(ssoService))
        {
            return null;
        }

        SSOServer server = ssoLogin.getSsoServer();
        // The target is chosen in order: an explicit path, else base64Path decoded as URL-safe
        // Base64 into UTF-8 text, else the server's configured path.
        if (StringUtils.isEmpty(path) && !StringUtils.isEmpty(base64Path))
        {
            path = new String(Tools.URL_BASE64.base64ToByteArray(base64Path), "UTF-8");
        }

        if (StringUtils.isEmpty(path) && server != null)
        {
            path = server.getPath();
        }

        // The inherited login call receives the resolved user, department and path, and its result
        // is the redirect target.
        return login(ssoLogin.getUser(), ssoLogin.getDept(), path);
    }

    /**
     * 验证checkNumber是否正确
     *
     * @param id      用户id、身份证号或手机号
     * @param checkNumber 鉴权码
     * @return 正确返回true，否则返回false
     * @throws Exception 系统错误
     */
    @Service(url = "/sso/check")
    @PlainText
    public String check(String id, String checkNumber) throws Exception
    {
        // The id is tried first as a user UUID, then as a certificate number, then as a phone
        // number; the first match wins.
        User user = getDao().getUserByUUID(id);
        if (user == null)
            user = getDao().getUserByCert(id, null);

        if (user == null)
            user = getDao().getUserByPhone(id);

        if (user != null)
        {
            try
            {
                // The result is the text "true" or "false", because the method answers as plain
                // text.
                return Boolean.toString(ssoService.check(user, checkNumber));
            }
            catch (Exception ex)
            {
                // Any failure while checking is logged and reported as "false" rather than as an
                // error.
                Tools.log(ex);
                return Boolean.toString(false);
            }
        }

        return Boolean.toString(false);
    }

    /**
     * 登录到其他服务器
     *
     * @return 返回登录地址
     * @throws Exception 系统错误
     */
    @Service(url = "/sso/forward")
    @Redirect
    public String forward() throws Exception
    {
        // Forwarding needs a logged-in session, since the user ids and check number come from
        // userOnlineInfo.
        if (userOnlineInfo == null)
            return null;

        SSODao dao = getDao();

        // The server parameter is matched first as an alias, which is then swapped for that
        // server's host; otherwise it is matched directly as a host.
        SSOServer ssoServer = dao.getSSOServerByAlias(server);
        if (ssoServer != null)
        {
            server = ssoServer.getHost();
        }
        else
        {
            ssoServer = dao.getSSOServerByHost(server);

            if (ssoServer == null)
                return null;
        }

        // Servers that have a client id are not forwarded here and yield null.
        if (!StringUtils.isEmpty(ssoServer.getClientId()))
            return null;

        String url = ssoServer.getSsoUrl();

        String checkNumber = userOnlineInfo.getCheckNumber();

        // With no configured SSO URL, the address defaults to that server's /sso/login endpoint,
        // carrying the session's user UUID, department UUID and check number.
        if (StringUtils.isEmpty(url))
        {
            String userId = userOnlineInfo.getUuid();
            String deptId = userOnlineInfo.getDeptUuid();

            url = "http://" + server + "/sso/login?userId=" + userId + "&deptId=" + deptId + "&checkNumber=" + checkNumber;

            // path takes precedence over base64Path, so at most one of them is added.
            if (!StringUtils.isEmpty(path))
                url += "&path=" + encodeUrlValue(path);
            else if (!StringUtils.isEmpty(base64Path))
                url += "&base64Path=" + encodeUrlValue(base64Path);

            if (!StringUtils.isEmpty(menuId))
                url += "&menuId=" + encodeUrlValue(menuId);

            if (!StringUtils.isEmpty(index))
                url += "&index=" + encodeUrlValue(index);
        }
        else
        {
            if (url.contains("{certId}"))
            {
                url = url.replace("{certId}", getCertId());
            }
            else if (url.contains("{uid}"))
            {
                url = url.replace("{uid}", userOnlineInfo.getUserId().toString());
                if (url.contains("{did}"))
                    url = url.replace("{did}", userOnlineInfo.getDeptId().toString());
            }
            else if (url.contains("{uuid}"))
            {
                url = url.replace("{uuid}", userOnlineInfo.getUuid());
                if (url.contains("{deptuuid}"))
                    url = url.replace("{deptuuid}", userOnlineInfo.getDeptUuid());
            }
            else if (url.contains("{sourceUserId}"))
            {
                url = url.replace("{sourceUserId}", dao.getUserSourceID(userOnlineInfo.getUserId()));
                if (url.contains("{sourceDeptId}"))
                    url = url.replace("{sourceDeptId}", dao.getDeptSourceID(userOnlineInfo.getDeptId()));
            }
            else
            {
                // Without a placeholder, ids come from the server's SSOUserProvider when it
                // supplies one, else from the session UUIDs. Each id is passed through
                // WebUtils.encodeParameter under its parameter name, along with the phone.
                String userId = SSOService.getUserId(userOnlineInfo, ssoServer);
                String deptId = SSOService.getDeptIdId(userOnlineInfo, ssoServer);
                String phone = userOnlineInfo.getPhone();

                url = WebUtils.encodeParameter(url, "userId", userId);
                url = WebUtils.encodeParameter(url, "deptId", deptId);
                url = WebUtils.encodeParameter(url, "phone", phone);
            }
            
            // The check number is applied on every templated path, whichever placeholder branch
            // ran.
            url = WebUtils.encodeParameter(url, "checkNumber", checkNumber);

            // Any braces still left are filled from parameters of the current request with the
            // same name, URL-encoded. For example "{token}" takes the value of request parameter
            // "token".
            if (url.contains("{"))
            {
                final HttpServletRequest request = RequestContext.getContext().getRequest();
                
                url = StringUtils.createStringTokens(url, "{", "}").getString(new CollectionUtils.
                    SimpleMap()
                {
                    // The map reports itself as non-empty and as holding every key, so each
                    // remaining token goes to get. It is read-only, so put is rejected.
                    public boolean isEmpty()
                    {
                        return false;
                    }

                    public boolean containsKey(Object key)
                    {
                        return true;
                    }

                    public Object get(Object key)
                    {
                        return encodeUrlValue(request.getParameter((String) key));
                    }

                    public Object put(String key, Object value)
                    {
                        throw new UnsupportedOperationException("Method not implemented.");
                    }
                });

            }
            
        }

        return url;
    }

    /**
     * Form-encodes a value as UTF-8, turning spaces into '+'; for example "a b/c" becomes
     * "a+b%2Fc". A null value stays null.
     */
    private static String encodeUrlValue(String value)
    {
        if (value == null)
            return null;

        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // Java requires every platform to support UTF-8, so this branch only wraps a checked
            // exception that does not occur in practice.
            throw new RuntimeException(ex);
        }
    }

}
