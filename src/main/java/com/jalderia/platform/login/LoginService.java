/*
 * Checks a login name and password against the stored hash, makes sure the account may log in, and
 * turns the user into the online info kept for the session. It also records each login as a Login
 * row and sends a log entry for each login and logout. A usual path is passwordLogin, then
 * toUserOnlineInfo, then login, which stores the row and copies its generated id into the online
 * info. restore later rebuilds the online info from that id until logout stamps a logout time on
 * the row. All database access goes through the injected OrganDao; logs go through LoginTask.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.PasswordUtils;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.LoginType;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;
import com.jalderia.platform.organ.UserType;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.cyan.arachne.RequestContext;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.nest.annotation.Injectable;

/**
 * 登录服务：验证用户名和密码，生成在线用户信息，记录每次登录（Login）和登录日志
 */
@Injectable(singleton = true)
public class LoginService
{
    /**
     * Injected by the container; the service is a singleton, so every caller shares this DAO.
     */
    @Inject
    private OrganDao organDao;

    public OrganDao getOrganDao()
    {
        return organDao;
    }

    /**
     * 使用登录名和密码登录，密码与用户保存的密码散列比较
     *
     * @param loginName 登录名
     * @param password  密码，为null时表示调用者已经用其他方式（如超级密码）验证过，不再比较密码
     * @param verify    是否由登录验证器（LoginVerifier）对用户进行附加验证
     * @param type      用户类型
     * @return 登录的用户
     * @throws Exception 用户不存在、密码错误、用户不能登录时抛出PasswordErrorException或NoErrorException
     */
    public User passwordLogin(String loginName, String password, boolean verify, UserType type) throws Exception
    {
        // An empty name fails with the same message key as a wrong password, before any lookup.
        if (StringUtils.isEmpty(loginName))
            throw new PasswordErrorException("login.password_error");

        User user = organDao.getUserByLoginName(loginName, type);

        // 用户不存在和密码错误给出相同的消息，不暴露登录名是否存在
        if (user == null)
            throw new PasswordErrorException("login.password_error");

        // A null password skips the hash comparison entirely; the user id is passed to
        // checkPassword together with the stored hash.
        if (password != null && !PasswordUtils.checkPassword(password, user.getPassword(), user.getUserId()))
            throw new PasswordErrorException("login.password_error");

        // Account checks run only after the password matched, so a disabled account given a wrong
        // password still reports a password error.
        checkUser(user);

        // Certificate-only accounts are refused here even when the password is correct.
        if (user.getLoginType() == LoginType.cert)
            throw new NoErrorException("login.cert_required");

        // Outside a request the context is null, so request stays null and both the secure-channel
        // check and the verifiers below are skipped.
        RequestContext context = RequestContext.getContext();
        HttpServletRequest request = context == null ? null : context.getRequest();

        // An auto-type account may use a password only over a non-secure request; over a secure
        // one (isSecure true) a certificate is required.
        if (user.getLoginType() == LoginType.auto && request != null && request.isSecure())
            throw new NoErrorException("login.cert_required");

        if (verify && request != null)
        {
            // Verifiers run in the order getBeanList returns them; the first non-empty message
            // stops the login and later verifiers are not called.
            for (LoginVerifier verifier : Tools.getBeanList(LoginVerifier.class))
            {
                String message = verifier.verify(user, request);
                if (!StringUtils.isEmpty(message))
                    throw new NoErrorException(message);
            }
        }

        return user;
    }

    /**
     * 检查用户是否可以登录：状态正常且至少属于一个部门
     *
     * @param user 用户
     * @throws NoErrorException 不能登录时抛出，消息为原因
     */
    public void checkUser(User user) throws Exception
    {
        if (user == null)
            throw new NoErrorException("login.no_user");

        // Only state 0 may log in; a null state counts as illegal rather than causing an unboxing
        // error.
        if (user.getState() == null || user.getState() != 0)
            throw new NoErrorException("login.state_illegal");

        List<UserDept> userDepts = user.getUserDepts();
        // A user must belong to at least one department to log in.
        if (userDepts == null || userDepts.isEmpty())
            throw new NoErrorException("login.no_dept");
    }

    /**
     * 由用户生成在线用户信息，部门为用户的默认部门，没有默认部门时为空
     *
     * @param user 用户
     * @return 在线用户信息
     * @throws Exception 系统错误
     */
    public UserOnlineInfo toUserOnlineInfo(User user) throws Exception
    {
        // Stays null when no department is flagged as default.
        Integer deptId = null;

        List<UserDept> userDepts = user.getUserDepts();
        if (userDepts != null)
        {
            for (UserDept userDept : userDepts)
            {
                // The Boolean flag is null-checked before unboxing; the first default department
                // in list order wins.
                if (userDept.isDefaultDept() != null && userDept.isDefaultDept())
                {
                    deptId = userDept.getDeptId();
                    break;
                }
            }
        }

        UserOnlineInfo userOnlineInfo = new UserOnlineInfo(user.getUserId(), deptId);
        // login keeps this time and does not overwrite it; restore replaces it with the stored
        // one.
        userOnlineInfo.setLoginTime(new Date());

        return userOnlineInfo;
    }

    /**
     * 判断用户是否属于部门
     *
     * @param userId 用户id
     * @param deptId 部门id
     * @return 属于返回true
     * @throws Exception 系统错误
     */
    public boolean isUserDept(Integer userId, Integer deptId) throws Exception
    {
        // Null ids return false without touching the database.
        if (userId == null || deptId == null)
            return false;

        User user = organDao.getUser(userId);
        if (user == null || user.getUserDepts() == null)
            return false;

        for (UserDept userDept : user.getUserDepts())
        {
            if (deptId.equals(userDept.getDeptId()))
                return true;
        }

        return false;
    }

    /**
     * 记录一次登录，为在线用户信息分配登录id，并写登录日志
     *
     * @param userOnlineInfo 在线用户信息
     * @param request        登录请求
     * @throws Exception 系统错误
     */
    public void login(UserOnlineInfo userOnlineInfo, HttpServletRequest request) throws Exception
    {
        // A time already set by toUserOnlineInfo is kept, so the Login row and the online info
        // show the same instant.
        if (userOnlineInfo.getLoginTime() == null)
            userOnlineInfo.setLoginTime(new Date());

        // With a null request the ip is left as it was.
        if (request != null)
            userOnlineInfo.setIp(request.getRemoteAddr());

        Login login = new Login();
        login.setUserId(userOnlineInfo.getUserId());
        login.setDeptId(userOnlineInfo.getDeptId());
        login.setLoginMethod(userOnlineInfo.getLoginMethod());
        login.setLoginTime(userOnlineInfo.getLoginTime());
        login.setCertId(userOnlineInfo.getCertId());
        login.setCertName(userOnlineInfo.getCertName());
        login.setIp(userOnlineInfo.getIp());
        organDao.add(login);

        // The id is read from the entity after add and is the key that restore and logout later
        // load.
        userOnlineInfo.setLoginId(login.getLoginId());

        // Pushed after the row is stored, so the log entry carries the login id.
        new LoginTask(userOnlineInfo, LoginAction.login).push();
    }

    /**
     * 根据登录id恢复一次未退出的登录
     *
     * @param loginId 登录id
     * @return 在线用户信息，登录不存在、已退出或用户已不能登录时返回null
     * @throws Exception 系统错误
     */
    public UserOnlineInfo restore(String loginId) throws Exception
    {
        if (StringUtils.isEmpty(loginId))
            return null;

        Login login = organDao.load(Login.class, loginId);
        // A login that was logged out or has no user cannot be restored.
        if (login == null || login.getLogoutTime() != null || login.getUserId() == null)
            return null;

        User user = organDao.getUser(login.getUserId());
        try
        {
            // checkUser also handles a user deleted since the login; only its refusals turn into
            // null, other exceptions still propagate.
            checkUser(user);
        }
        catch (NoErrorException ex)
        {
            return null;
        }

        Integer deptId = login.getDeptId();
        // The saved department is kept only if the user still belongs to it; for example, if the
        // user has left department 12, the default department from toUserOnlineInfo is used
        // instead.
        if (deptId != null && !isUserDept(user.getUserId(), deptId))
            deptId = null;

        UserOnlineInfo userOnlineInfo = toUserOnlineInfo(user);
        if (deptId != null)
            userOnlineInfo.setDeptId(deptId);
        userOnlineInfo.setLoginId(loginId);
        userOnlineInfo.setLoginMethod(login.getLoginMethod());
        // Overwrites the current time set by toUserOnlineInfo with the original login time.
        userOnlineInfo.setLoginTime(login.getLoginTime());
        userOnlineInfo.setCertId(login.getCertId());
        userOnlineInfo.setCertName(login.getCertName());

        return userOnlineInfo;
    }

    /**
     * 结束一次登录，登录id从此失效，并写退出日志
     *
     * @param userOnlineInfo 在线用户信息
     * @throws Exception 系统错误
     */
    public void logout(UserOnlineInfo userOnlineInfo) throws Exception
    {
        String loginId = userOnlineInfo.getLoginId();
        if (!StringUtils.isEmpty(loginId))
        {
            Login login = organDao.load(Login.class, loginId);
            // Only a row without a logout time is stamped, so a second logout leaves the first
            // time intact.
            if (login != null && login.getLogoutTime() == null)
            {
                login.setLogoutTime(new Date());
                organDao.update(login);
            }
        }

        // The logout entry is pushed even when there is no login id or no row was found.
        new LoginTask(userOnlineInfo, LoginAction.logout).push();
    }
}
