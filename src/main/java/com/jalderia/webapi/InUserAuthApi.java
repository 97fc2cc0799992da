/*
 * Runs the shared login flow for internal users. Subclasses authenticate in getUser by their own
 * credentials, and the static login turns the user into a token after checking account state and
 * choosing a login department. SSO and OAuth entry points call the static login directly. Each
 * successful login is recorded by pushing a LoginTask before the token is built.
 */
package com.jalderia.webapi;

import com.jalderia.platform.annotation.NoLogin;
import com.jalderia.platform.atuh.InUserAuth;
import com.jalderia.platform.login.LoginAction;
import com.jalderia.platform.login.LoginTask;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;

import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 内部用户登录获取TOKEN的基础实现
 *
 */
@Service
@Api
@NoLogin
public abstract class InUserAuthApi
{
    /**
     * Subclasses use this DAO in getUser to look users up.
     */
    @Inject
    protected OrganDao dao;

    /**
     * 登陆验证时候，用户获取方式
     * @return User对象
     * @throws Exception in
     */
    protected abstract User getUser() throws Exception;
    /**
     * 默认的构建UserAuth的方式，可以在需要的地方直接调用 InUserAuthApi.login(User, Integer)方法实现
     * @return token信息
     * @throws Exception in
     */
    public TokenData login() throws Exception
    {
        //根据不同方式验证用户，根据用户信息得到用户对象，并且如果不通过则抛出异常。
        User user = getUser();

        //构建登录用户，可以统一调用该方法
        return login(user, null);
    }

    /**
     * Same as login(user, null), so the department falls back to the user's default.
     */
    public static TokenData login(User user) throws Exception
    {
        return login(user, null);
    }

    /**
     *
     * @param user 使用内部人员登录的用户对象
     * @param deptId 登录部门
     * @return 返回token信息
     * @throws Exception 异常
     */
    public static TokenData login(User user, Integer deptId) throws Exception
    {
        //未验证到用户
        if (user == null)
            throw new ApiException(3001, "login.no_user");

        //账户状态不对
        if (user.getState() != 0)
            throw new ApiException(3002, "login.state_illegal");

        Integer userId = user.getUserId();

        // A user with no department memberships cannot log in (code 3003).
        List<UserDept> userDepts = user.getUserDepts();
        // 用户没有部门不可以登陆。
        if (userDepts.size() == 0)
            throw new ApiException(3003, "login.no_dept");

        //登录部门不属于用户时忽略，没有登录部门则从用户的默认部门获取一个
        if (deptId != null)
        {
            // Copied into an effectively final local so the lambda can capture it, since deptId is
            // reassigned below.
            Integer selecetdDeptId = deptId;
            // A requested department that the user does not belong to is dropped silently, not
            // rejected. For example, asking for dept 9 with memberships 3 and 5 falls back as if
            // no department was asked for.
            if (!CollectionUtils.any(userDepts, userDept -> userDept.getDeptId().equals(selecetdDeptId)))
                deptId = null;
        }

        if (deptId == null)
        {
            // Picks the first membership flagged as default, where a null flag counts as not
            // default, and otherwise the first membership. Memberships 3 (not default) and 5
            // (default) give 5; with no default flag at all the result is 3.
            UserDept defaultUserDept = CollectionUtils.findFirst(userDepts, userDept -> userDept.isDefaultDept() != null
                    && userDept.isDefaultDept());
            if (defaultUserDept == null)
                defaultUserDept = userDepts.get(0);

            deptId = defaultUserDept.getDeptId();
        }

        //记录登录
        UserOnlineInfo userOnlineInfo = new UserOnlineInfo(userId, deptId);
        // Records the login with the chosen department before the token is generated.
        new LoginTask(userOnlineInfo, LoginAction.login).push();

        return WebApiUtils.generateToken(new InUserAuth(user, deptId));
    }
}
