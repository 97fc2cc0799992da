/*
 * Handles a single sign-on request that carries a user number and a check number. The optional
 * client number is resolved to a registered client, and the user is found through SSOService. The
 * check number must pass against that user, and then the department is resolved. Callers set the
 * fields, call login, and read the user and department after a true result. findServer is also
 * used by OAuthLogin.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import net.cyan.commons.util.StringUtils;

/**
 * 使用鉴权码的单点登录：根据客户端传来的用户编号找到用户，验证鉴权码属于该用户后确定登录部门
 */
public class SSOLogin
{
    /**
     * 客户端编号，可以是客户端id、别名、地址或OAuth的clientId
     */
    private String server;

    /**
     * 用户编号，用户uuid、外部系统编号或手机号
     */
    private String userId;

    /**
     * 部门编号，部门uuid或外部系统编号
     */
    private String deptId;

    /**
     * 鉴权码
     */
    private String checkNumber;

    private SSOServer ssoServer;

    private User user;

    private Dept dept;

    public void setServer(String server)
    {
        this.server = server;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public void setCheckNumber(String checkNumber)
    {
        this.checkNumber = checkNumber;
    }

    public SSOServer getSsoServer()
    {
        return ssoServer;
    }

    public User getUser()
    {
        return user;
    }

    public Dept getDept()
    {
        return dept;
    }

    /**
     * 验证登录信息
     *
     * @param ssoService 单点登录服务
     * @return 验证通过返回true，此时可取得用户和部门，否则返回false
     * @throws Exception 系统错误
     */
    public boolean login(SSOService ssoService) throws Exception
    {
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(checkNumber))
            return false;

        // Assigned before the checks below, so getSsoServer may return a client even when login
        // returns false.
        ssoServer = findServer(ssoService.getDao(), server);
        // A client number that matches nothing fails; no client number at all goes on with
        // ssoServer null.
        if (!StringUtils.isEmpty(server) && ssoServer == null)
            return false;

        User user = ssoService.getUser(userId, null, ssoServer);
        // The check number is tested only once a user is found, and against that user.
        if (user == null || !ssoService.check(user, checkNumber))
            return false;

        this.user = user;
        dept = ssoService.getDept(deptId, user, ssoServer);

        return true;
    }

    /**
     * 按id、别名、地址、clientId的顺序查找客户端
     *
     * @param dao    单点登录dao
     * @param server 客户端编号
     * @return 找到的客户端，编号为空或未找到时返回null
     * @throws Exception 系统错误
     */
    static SSOServer findServer(SSODao dao, String server) throws Exception
    {
        // Lookups run in the order id, alias, host, client id, and the first match wins. For "12",
        // id 12 is tried first and then the alias, host and client id "12". For "erp" or
        // "99999999999", Integer.valueOf throws, so the id lookup is skipped.
        if (StringUtils.isEmpty(server))
            return null;

        SSOServer ssoServer = null;
        try
        {
            ssoServer = dao.getSSOServer(Integer.valueOf(server));
        }
        catch (NumberFormatException ex)
        {
        }

        if (ssoServer == null)
            ssoServer = dao.getSSOServerByAlias(server);

        if (ssoServer == null)
            ssoServer = dao.getSSOServerByHost(server);

        if (ssoServer == null)
            ssoServer = dao.getSSOServerByClientId(server);

        return ssoServer;
    }
}
