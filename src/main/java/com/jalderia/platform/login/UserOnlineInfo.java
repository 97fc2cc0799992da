/*
 * Holds the login context for one user: the user and current department from UserInfo, plus login
 * id, ip, time, method, certificate and session-only properties. It is stored in the HTTP session
 * under SESSION_KEY. Names, departments and rights are read from the organization DAO on each
 * call, not cached. getUserOnlineInfo looks in the session first, then asks the registered
 * providers in order. The rights checks add an admin override: a user holding the admin app in the
 * current department passes every hasAuth check and governs every department. Most getters catch
 * exceptions, pass them to Tools.wrapException, and then fall back to null or false.
 */
package com.jalderia.platform.login;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.menu.MenuItem;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.Role;
import com.jalderia.platform.organ.RoleApp;
import com.jalderia.platform.organ.RoleType;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.organ.UserDept;
import com.jalderia.platform.organ.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.StringUtils;

/**
 * 在线用户信息：登录后保存在会话中的当前用户和当前部门，以及这次登录的信息（登录id、ip、时间、方式、证书）。
 * 用户的名称、部门、权限等在用到时从组织机构中读取。拥有admin应用权限的用户为管理员，拥有所有权限
 */
public class UserOnlineInfo extends UserInfo
{
    private static final long serialVersionUID = 4817201633951240297L;

    /**
     * 会话中保存在线用户信息的属性名
     */
    static final String SESSION_KEY = UserOnlineInfo.class.getName();

    /**
     * 管理员的应用id
     */
    private static final String ADMIN_APP = "admin";

    /**
     * 会话中没有登录用户时，从请求中获得在线用户信息的提供者，如接口调用的token
     */
    public interface OnlineInfoProvider
    {
        /**
         * 从请求中获得在线用户信息
         *
         * @param request 请求，不在请求中时为null
         * @return 在线用户信息，没有时返回null
         * @throws Exception 获取时的错误
         */
        public UserOnlineInfo get(HttpServletRequest request) throws Exception;
    }

    /**
     * Copy-on-write, so providers can be registered while requests are iterating the list.
     */
    private static final List<OnlineInfoProvider> providers = new CopyOnWriteArrayList<OnlineInfoProvider>();

    /**
     * 此在线信息的唯一编号，每次登录都不同
     */
    private final String id = Tools.getUUID();

    /**
     * 登录记录的id
     */
    private String loginId;

    private String ip;

    private Date loginTime;

    /**
     * 登录方式，如password、cert、sso、qr、wx、auto
     */
    private String loginMethod;

    private String certId;

    private String certName;

    /**
     * 用户属性，在本次登录中有效
     */
    private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

    public UserOnlineInfo(Integer userId, Integer deptId)
    {
        super(userId, deptId);
    }

    /**
     * 获得请求的在线用户信息：先取会话中的登录用户，没有时依次询问登记的提供者
     *
     * @param request 请求，可以为null
     * @return 在线用户信息，未登录时返回null
     */
    public static UserOnlineInfo getUserOnlineInfo(HttpServletRequest request)
    {
        if (request != null)
        {
            // getSession(false) does not create a session for a request that has none.
            HttpSession session = request.getSession(false);
            if (session != null)
            {
                Object userOnlineInfo = session.getAttribute(SESSION_KEY);
                // instanceof also rejects a missing attribute.
                if (userOnlineInfo instanceof UserOnlineInfo)
                    return (UserOnlineInfo) userOnlineInfo;
            }
        }

        // Providers are asked even when request is null. The first non-null result wins; a
        // provider that throws is logged and the next one is tried.
        for (OnlineInfoProvider provider : providers)
        {
            try
            {
                UserOnlineInfo userOnlineInfo = provider.get(request);
                if (userOnlineInfo != null)
                    return userOnlineInfo;
            }
            catch (Exception ex)
            {
                Tools.log(ex);
            }
        }

        return null;
    }

    /**
     * 登记在线用户信息的提供者
     *
     * @param provider 提供者
     */
    public static void addProvider(OnlineInfoProvider provider)
    {
        providers.add(provider);
    }

    /**
     * 登录方式的显示名称，取消息login.method.{loginMethod}，没有时为登录方式本身
     *
     * @param loginMethod 登录方式
     * @return 显示名称
     */
    public static String getLoginMethodName(String loginMethod)
    {
        if (StringUtils.isEmpty(loginMethod))
            return null;

        // For example, "password" looks up key "login.method.password" and falls back to
        // "password" itself.
        return Tools.getMessageWithDefault("login.method." + loginMethod, loginMethod);
    }

    public String getId()
    {
        return id;
    }

    public String getLoginId()
    {
        return loginId;
    }

    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public Date getLoginTime()
    {
        return loginTime;
    }

    public void setLoginTime(Date loginTime)
    {
        this.loginTime = loginTime;
    }

    public String getLoginMethod()
    {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod)
    {
        this.loginMethod = loginMethod;
    }

    public String getCertId()
    {
        return certId;
    }

    public void setCertId(String certId)
    {
        this.certId = certId;
    }

    public String getCertName()
    {
        return certName;
    }

    public void setCertName(String certName)
    {
        this.certName = certName;
    }

    /**
     * 登录到其他系统时使用的鉴权码
     *
     * @return 鉴权码
     * @throws Exception 生成失败
     */
    public String getCheckNumber() throws Exception
    {
        // A new token is requested from SSOService on every call; nothing is cached.
        return Tools.getBean(SSOService.class).createToken(this);
    }

    /**
     * 当前用户的记录
     */
    private User loadUser() throws Exception
    {
        // A null user id returns null without a database call.
        return getUserId() == null ? null : getOrganDao().getUser(getUserId());
    }

    public String getPhone()
    {
        try
        {
            User user = loadUser();
            return user == null ? null : user.getPhone();
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return null;
        }
    }

    /**
     * 当前部门
     *
     * @return 当前部门，没有时返回null
     */
    public Dept getDept()
    {
        try
        {
            return getDeptId() == null ? null : getOrganDao().getDept(getDeptId());
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return null;
        }
    }

    /**
     * 当前部门的实体对象
     *
     * @return 当前部门，没有时返回null
     */
    public Dept getDeptEntity()
    {
        return getDept();
    }

    public String getDeptName()
    {
        Dept dept = getDept();
        return dept == null ? null : dept.getDeptName();
    }

    /**
     * 当前部门所在的局，即第一级部门
     *
     * @return 局的部门id
     */
    public Integer getBureauId()
    {
        Dept dept = getDept();
        if (dept == null)
            return null;

        // Takes the level-1 ancestor; when none is returned, the department's own id is used.
        Dept bureau = dept.getParentDept(1);
        return bureau == null ? dept.getDeptId() : bureau.getDeptId();
    }

    /**
     * 用户所属的所有部门，按用户的部门顺序
     *
     * @return 部门列表
     */
    public List<Dept> getDepts()
    {
        try
        {
            List<Dept> depts = new ArrayList<Dept>();
            if (getUserId() != null)
            {
                // Reads the user's departments fresh from the DAO, skipping entries whose
                // department is not loaded.
                for (UserDept userDept : getOrganDao().getAllUserDepts(getUserId()))
                {
                    if (userDept.getDept() != null)
                        depts.add(userDept.getDept());
                }
            }

            return depts;
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return null;
        }
    }

    /**
     * 用户所属的所有部门的id
     *
     * @return 部门id列表
     */
    public List<Integer> getDeptIds()
    {
        try
        {
            // With no user, returns an empty list instead of querying.
            if (getUserId() == null)
                return new ArrayList<Integer>();

            return getOrganDao().getDeptIdsByUserId(getUserId());
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return null;
        }
    }

    /**
     * 是否管理员，即在当前部门中拥有admin应用的权限
     *
     * @return 是管理员返回true
     */
    public boolean isAdmin()
    {
        try
        {
            // Calls the inherited check directly: the override below calls isAdmin, so going
            // through it would recurse without end.
            return super.hasAuth(ADMIN_APP, null);
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return false;
        }
    }

    /**
     * 是否拥有应用的权限，管理员拥有所有权限
     */
    @Override
    public boolean hasAuth(String appId, Integer deptId)
    {
        try
        {
            // Admin is tested first, so for admins the inherited check is never made.
            return isAdmin() || super.hasAuth(appId, deptId);
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return false;
        }
    }

    /**
     * 通过应用的权限所管辖的部门，管理员管辖所有部门
     */
    @Override
    public Collection<Integer> getAuthDeptIds(String appId)
    {
        try
        {
            if (isAdmin())
            {
                DeptInfo root = Tools.getBean(DeptService.class).getRoot();
                // With no root department, an admin governs an empty list.
                return root == null ? new ArrayList<Integer>() : root.allSubDeptIds();
            }

            return super.getAuthDeptIds(appId);
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return null;
        }
    }

    /**
     * 当前部门中是否拥有应用的权限
     *
     * @param appId 应用id
     * @return 有权限返回true
     */
    public boolean hasApp(String appId)
    {
        return hasAuth(appId, null);
    }

    /**
     * 菜单是否可以访问
     *
     * @param menuId 菜单id
     * @return 可以访问返回true
     */
    public boolean isAccessable(String menuId)
    {
        // An empty menu id is refused before any check.
        return !StringUtils.isEmpty(menuId) && hasAuth(menuId, null);
    }

    /**
     * 当前部门中的角色拥有权限的所有应用id
     *
     * @return 应用id
     */
    public Collection<String> getAppIds()
    {
        Set<String> appIds = new LinkedHashSet<String>();
        try
        {
            // Both a user and a current department are needed; otherwise the set stays empty.
            if (getUserId() != null && getDeptId() != null)
            {
                for (Integer roleId : getOrganDao().getRoleIds(getUserId(), getDeptId()))
                {
                    // Each top-level role gets its own visited set; the LinkedHashSet drops
                    // repeated app ids and keeps the order in which they were first found.
                    addAppIds(getOrganDao().getRole(roleId), appIds, new HashSet<Integer>());
                }
            }
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
        }

        return appIds;
    }

    private static void addAppIds(Role role, Set<String> appIds, Set<Integer> visited) throws Exception
    {
        // visited.add returns false for a role already seen, which stops loops such as group A
        // containing B and B containing A.
        if (role == null || !visited.add(role.getRoleId()))
            return;

        // A group role adds only its members' apps, never its own role apps.
        if (role.getType() == RoleType.group)
        {
            if (role.getGroupRoles() != null)
            {
                for (Role groupRole : role.getGroupRoles())
                {
                    addAppIds(groupRole, appIds, visited);
                }
            }
        }
        else if (role.getRoleApps() != null)
        {
            for (RoleApp roleApp : role.getRoleApps())
            {
                appIds.add(roleApp.getAppId());
            }
        }
    }

    /**
     * 在菜单中是否只能处理自己的数据，即不是管理员，也没有通过菜单的权限管辖任何部门
     *
     * @param menuId 菜单id
     * @return 只能处理自己的数据返回true
     */
    public boolean isSelf(String menuId)
    {
        if (isAdmin())
            return false;

        if (StringUtils.isEmpty(menuId))
            return true;

        Collection<Integer> authDeptIds = getAuthDeptIds(menuId);
        // A null result from the error path gives false; an empty collection means no governed
        // department, so true.
        return authDeptIds != null && authDeptIds.isEmpty();
    }

    /**
     * 在请求的菜单（参数menuId$）中是否只能处理自己的数据
     *
     * @param request 请求
     * @return 只能处理自己的数据返回true
     */
    public boolean isSelf(HttpServletRequest request)
    {
        return isSelf(MenuItem.getMenuId(request));
    }

    /**
     * 是否拥有请求的菜单（参数menuId$）中的一项权限，即应用{menuId}_{authName}的权限。
     * 没有菜单id，或者没有任何角色配置这项权限时返回缺省值
     *
     * @param request      请求
     * @param authName     权限名称
     * @param defaultValue 缺省值
     * @return 有权限返回true
     */
    public boolean hasAuth(HttpServletRequest request, String authName, boolean defaultValue)
    {
        String menuId = MenuItem.getMenuId(request);
        if (StringUtils.isEmpty(menuId))
            return defaultValue;

        // For example, menu "doc" and authName "edit" give app id "doc_edit".
        String appId = menuId + "_" + authName;
        if (hasAuth(appId, null))
            return true;

        if (!defaultValue)
            return false;

        try
        {
            // With defaultValue true, an unconfigured right is open: access is granted only if no
            // RoleApp row names this app id, so once any role grants it, users without it are
            // refused.
            Number count = getOrganDao().oqlQueryFirst("select count(*) from RoleApp r where r.appId=:1", appId);
            return count == null || count.intValue() == 0;
        }
        catch (Exception ex)
        {
            Tools.wrapException(ex);
            return false;
        }
    }

    public String getProperty(String name)
    {
        return name == null ? null : properties.get(name);
    }

    public void setProperty(String name, String value)
    {
        // A null name is ignored and a null value removes the entry, since ConcurrentHashMap
        // accepts neither null keys nor null values.
        if (name == null)
            return;

        if (value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }

    /**
     * 取用户属性并转换为指定类型，没有此属性时使用缺省值
     *
     * @param name         属性名
     * @param type         类型
     * @param defaultValue 缺省值
     * @param <T>          类型
     * @return 属性值
     * @throws Exception 转换错误
     */
    public <T> T getProperty(String name, Class<T> type, String defaultValue) throws Exception
    {
        String value = getProperty(name);
        // The default is converted by the same rule as a stored value, so it must be valid for the
        // type.
        if (value == null)
            value = defaultValue;

        return DataConvert.convertType(type, value);
    }
}
