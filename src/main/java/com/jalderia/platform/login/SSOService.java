/*
 * Issues and verifies the signed tokens used as single sign-on check numbers and OAuth codes, and
 * maps the ids they carry to local users, departments and client servers. tokenGenerator creates
 * and parses tokens, and dao looks up servers and organisation records. createToken makes a
 * short-lived token. parseToken and check validate it, while accessToken and refreshToken exchange
 * it for a new access and refresh pair once the client is verified. When a server has an
 * SSOUserProvider bean registered under its alias or client id, getUser, getDept, getUserId and
 * getDeptIdId let that provider answer first and use local lookups when it yields nothing.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.atuh.AuthToken;
import com.jalderia.platform.atuh.AuthTokenGenerator;
import com.jalderia.platform.atuh.SSOUserAuth;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserInfo;

import java.util.Iterator;

import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

public class SSOService
{
    @Inject
    private AuthTokenGenerator tokenGenerator;

    public SSODao getDao()
    {
        return dao;
    }

    @Inject
    private SSODao dao;

    /**
     * 验证客户端
     *
     * @param userAuth      鉴权信息
     * @param client_id     客户端id
     * @param client_secret 客户端密钥
     * @return 客户端验证通过返回true，否则返回false
     */
    public boolean checkClient(SSOUserAuth userAuth, String client_id, String client_secret) throws Exception
    {
        // A token without a server id is not tied to any client and passes.
        String serverId = userAuth.getServer();
        if (StringUtils.isEmpty(serverId))
            return true;

        SSOServer server = null;

        try
        {
            // The server id is tried as a numeric key, then as an alias, a host and finally a
            // client id. A non-numeric value such as "crm" skips the key lookup through the caught
            // NumberFormatException.
            server = dao.getSSOServer(Integer.valueOf(serverId));
        }
        catch (NumberFormatException e)
        {
        }

        if (server == null)
        {
            server = dao.getSSOServerByAlias(serverId);
        }

        if (server == null)
        {
            server = dao.getSSOServerByHost(serverId);
        }

        if (server == null)
        {
            server = dao.getSSOServerByClientId(serverId);
        }

        if (server == null)
            return false;

        // Only servers with a client id demand credentials. Both values must be present and the id
        // must match, or the method returns false. A wrong secret throws NoErrorException instead
        // of returning false.
        if (!StringUtils.isEmpty(server.getClientId()))
        {
            if (StringUtils.isEmpty(client_id) || StringUtils.isEmpty(client_secret))
            {
                return false;
            }

            if (!server.getClientId().equals(client_id))
            {
                return false;
            }

            if (!client_secret.equals(server.getClientSecret()))
            {
                throw new NoErrorException("");
            }
        }

        return true;
    }

    /**
     * 对Code进行验证
     *
     * @param code Code
     * @return 合法返回SSOUserAuth对象，否则返回null
     */
    public SSOUserAuth parseToken(String code)
    {
        // Every failure, whether malformed text, failed verification or any other throwable, turns
        // into null. Null also comes back when the token authorises something other than an
        // SSOUserAuth.
        try
        {
            AuthToken authToken = tokenGenerator.parse(code);
            authToken.verfy();

            Object authorization = authToken.getAuthorization();

            if (!(authorization instanceof SSOUserAuth))
                return null;

            return (SSOUserAuth) authorization;
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    /**
     * 获取鉴权码
     *
     * @param code          web访问code
     * @param client_id     客户端id
     * @param client_secret 客户端key
     * @return 返回验证成功的用户信息
     * @throws Exception 系统错误
     */
    public OAuthUser accessToken(String code, String client_id, String client_secret) throws Exception
    {
        // A code is handled exactly like a refresh token, so redeeming it also returns a refresh
        // token.
        return refreshToken(code, client_id, client_secret);
    }

    /**
     * 刷新token，同时生成新的accessToken和refreshToken
     *
     * @param refresh_token      原来的refresh_token
     * @param client_id     客户端id
     * @param client_secret 客户端key
     * @return 返回验证成功的用户信息
     * @throws Exception 系统错误
     */
    public OAuthUser refreshToken(String refresh_token, String client_id, String client_secret) throws Exception
    {
        // Unlike parseToken, parse and verification errors propagate to the caller here; only an
        // empty token, a non-SSO authorisation or a rejected client give null.
        if (StringUtils.isEmpty(refresh_token))
            return null;

        AuthToken authToken = tokenGenerator.parse(refresh_token);
        authToken.verfy();

        Object authorization = authToken.getAuthorization();

        if (!(authorization instanceof SSOUserAuth))
            return null;

        SSOUserAuth userAuth = (SSOUserAuth) authorization;
        if (!checkClient(userAuth, client_id, client_secret))
            return null;

        OAuthUser oAuthUser = new OAuthUser(userAuth);

        // Both new tokens are derived from the same verified token. The access token lives for the
        // OAuthUser's expires_in, and the refresh token for 604800.
        String access_token = authToken.refreshToken(oAuthUser.getExpires_in());
        // refresh_token有效期为7天
        String sRefresh_token = authToken.refreshToken(604800);

        oAuthUser.setAccess_token(access_token);
        oAuthUser.setRefresh_token(sRefresh_token);

        return oAuthUser;
    }

    /**
     * 创建设一个认证信息
     *
     * @param userAuth User信息
     * @return 认证信息
     */
    public String createToken(SSOUserAuth userAuth) throws Exception
    {
        // Uses a lifetime of 600, ten minutes in the same unit that makes 604800 seven days.
        return tokenGenerator.generateToken(userAuth).getToken(10 * 60);
    }

    /**
     * 创建设一个认证信息
     *
     * @param userInfo User信息
     * @return 认证信息
     */
    public String createToken(UserInfo userInfo) throws Exception
    {
        // Only a UserOnlineInfo carries a certificate id into the token; other UserInfo objects
        // leave it unset.
        SSOUserAuth userAuth = new SSOUserAuth();
        userAuth.setUserId(userInfo.getUuid());
        userAuth.setDeptId(userInfo.getDeptUuid());
        if (userInfo instanceof UserOnlineInfo)
        {
            userAuth.setCertId(((UserOnlineInfo) userInfo).getCertId());
        }

        return createToken(userAuth);
    }

    public boolean check(User user, String checkNumber)
    {
        try
        {
            SSOUserAuth userAuth = parseToken(checkNumber);
            if (userAuth == null)
                return false;

            // The token's user id may be either the UUID or the numeric id as text; for example a
            // token holding "42" matches the user whose userId is 42.
            if (userAuth.getUserId().equals(user.getUuid()))
                return true;

            if (userAuth.getUserId().equals(user.getUserId().toString()))
                return true;

            return false;
        }
        catch (Throwable e)
        {
            return false;
        }
    }


    /**
     * A bean registered under the alias wins. Otherwise the client id is tried, and a server with
     * neither, or a null server, gives null.
     */
    public static SSOUserProvider getProvider(SSOServer ssoServer) throws Exception
    {
        if (ssoServer == null)
            return null;

        if (!StringUtils.isEmpty(ssoServer.getAliasName()))
        {
            SSOUserProvider userProvider = Tools.getBean(SSOUserProvider.class, ssoServer.getAliasName());
            if (userProvider != null)
                return userProvider;
        }

        if (!StringUtils.isEmpty(ssoServer.getClientId()))
        {
            return Tools.getBean(SSOUserProvider.class, ssoServer.getClientId());
        }

        return null;
    }

    public User getUser(String userId, String certId, SSOServer ssoServer) throws Exception
    {
        User user = null;

        SSOUserProvider userProvider = getProvider(ssoServer);

        // Lookup order is the provider, then UUID, source id, certificate id and finally phone,
        // each step running only while no user has been found.
        if (userProvider != null)
            user = userProvider.getUser(userId);

        if (user == null)
        {
            SSODao dao = getDao();

            if (!StringUtils.isEmpty(userId))
            {
                user = dao.getUserByUUID(userId);

                if (user == null)
                    user = dao.getUserBySourceId(userId);
            }

            if (user == null && !StringUtils.isEmpty(certId))
            {
                user = dao.getUserByCert(certId, null);
            }

            if (user == null)
                user = dao.getUserByPhone(userId);
        }

        return user;
    }

    public Dept getDept(String deptId, User user, SSOServer ssoServer) throws Exception
    {
        Dept dept = null;

        if (!StringUtils.isEmpty(deptId))
        {
            SSOUserProvider userProvider = getProvider(ssoServer);
            if (userProvider != null)
            {
                dept = userProvider.getDept(user, deptId);
            }

            if (dept == null)
            {
                for (Dept dp : user.getDepts())
                {
                    // A department matches on either its source id or its UUID among the user's
                    // own departments. When nothing matches and the user has no departments, the
                    // result is null.
                    if (deptId.equals(dp.getSourceId()) || deptId.equals(dp.getUuid()))
                    {
                        dept = dp;
                        break;
                    }
                }
            }
        }

        if (dept == null)
        {
            //未找到指定部门时取用户的第一个部门
            Iterator<Dept> iterator = user.getDepts().iterator();
            if (iterator.hasNext())
                dept = iterator.next();
        }

        return dept;
    }

    public static String getUserId(UserInfo userInfo, SSOServer ssoServer) throws Exception
    {
        SSOUserProvider userProvider = getProvider(ssoServer);
        if (userProvider != null)
        {
            // An empty provider answer falls back to the session's user UUID, just as a missing
            // provider does.
            String id = userProvider.getUserId(userInfo);
            if (!StringUtils.isEmpty(id))
                return id;
        }

        return userInfo.getUuid();
    }

    public static String getDeptIdId(UserInfo userInfo, SSOServer ssoServer) throws Exception
    {
        SSOUserProvider userProvider = getProvider(ssoServer);
        if (userProvider != null)
        {
            // Mirrors getUserId for the department, falling back to the session's department UUID.
            String id = userProvider.getDeptId(userInfo);
            if (!StringUtils.isEmpty(id))
                return id;
        }

        return userInfo.getDeptUuid();
    }
}
