/*
 * Declares the organisation queries as abstract methods whose OQL text or @LoadByKey annotation
 * the GeneralDao framework runs, plus concrete methods that combine those queries. User queries
 * filter on state so deleted users drop out, and ordering clauses make single-row lookups pick a
 * fixed winner. The phone and ID-card duplicate checks load every live match and then drop the
 * user being edited. queryUsersByName builds its query text at run time, adding a department range
 * only when one is given.
 */
package com.jalderia.platform.organ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 组织机构的数据访问，部门、用户、用户和部门的关系、角色、岗位、角色范围
 *
 * Deleted users have state 2 and are left out of every user query here; frozen users (state 1)
 * are only included by the queries named "all".
 */
public abstract class OrganDao extends GeneralDao
{
    public OrganDao()
    {
    }

    @LoadByKey
    public abstract Dept getDept(Integer deptId) throws Exception;

    @OQL("select d from Dept d where d.uuid=:1")
    public abstract Dept getDeptByUUID(String uuid) throws Exception;

    /**
     * Departments whose name matches the like pattern, in tree order, at most count of them.
     */
    @OQL("select d from Dept d where d.deptName like :1 and (d.state is null or d.state=0) " +
            "order by d.leftValue,d.deptId limit :2")
    public abstract List<Dept> queryAllDeptsByName(String deptName, int count) throws Exception;

    @LoadByKey
    public abstract User getUser(Integer userId) throws Exception;

    @OQL("select u.userName from User u where u.userId=:1")
    public abstract String getUserName(Integer userId) throws Exception;

    @OQL("select u from User u where u.uuid=:1")
    public abstract User getUserByUUID(String uuid) throws Exception;

    /**
     * No ordering, so getUserByCert sees the matching users in whatever order the query returns.
     */
    @OQL("select u from User u where u.certId=:1 and u.state<>2")
    public abstract List<User> getUsersByCert(String certId) throws Exception;

    /**
     * The user holding the certificate, in the given department when one is given.
     */
    public User getUserByCert(String certId, Integer deptId) throws Exception
    {
        // With no department the first matching user is returned; otherwise the first one whose
        // departments include deptId, and null when none does.
        for (User user : getUsersByCert(certId))
        {
            if (deptId == null)
                return user;
            for (Dept dept : user.getDepts())
            {
                if (deptId.equals(dept.getDeptId()))
                    return user;
            }
        }
        return null;
    }

    /**
     * A live user comes before a frozen one when several share the phone number.
     */
    @OQL("select u from User u where u.phone=:1 and u.state<>2 order by u.state,u.userId limit 1")
    public abstract User getUserByPhone(String phone) throws Exception;

    /**
     * Live users (state 0) sort before frozen ones (state 1) and the lowest userId breaks ties, so
     * a login name yields one fixed user per type.
     */
    @OQL("select u from User u where u.loginName=:1 and u.type=:2 and u.state<>2 " +
            "order by u.state,u.userId limit 1")
    public abstract User getUserByLoginName(String loginName, UserType type) throws Exception;

    /**
     * 查找使用同一个手机号码的另外一个用户，用于检查手机号码是否重复
     *
     * @param phone  手机号码
     * @param userId 当前用户的id，新用户为null
     * @param type   用户类型，为null时不限类型
     * @return 另外一个用户，没有时返回null
     * @throws Exception 查询时的异常
     */
    public User getUserByPhone(String phone, Integer userId, UserType type) throws Exception
    {
        // Example: users 7 and 9 share a phone; editing user 7 returns user 9, while a new user
        // (userId null) gets whichever match the query lists first.
        return findOther(oqlQuery("select u from User u where u.phone=:1 and u.state<>2", phone), userId, type);
    }

    /**
     * 查找使用同一个证件号码的另外一个用户，用于检查证件号码是否重复
     */
    public User getUserByIdCardNo(String idCardNo, Integer userId, UserType type) throws Exception
    {
        return findOther(oqlQuery("select u from User u where u.idCardNo=:1 and u.state<>2", idCardNo), userId,
                type);
    }

    private static User findOther(List<User> users, Integer userId, UserType type)
    {
        for (User user : users)
        {
            // A user counts as another one only if it is not userId and, when a type is given, has
            // exactly that type.
            if ((userId == null || !userId.equals(user.getUserId())) && (type == null || type == user.getType()))
                return user;
        }

        return null;
    }

    /**
     * Results follow sortId, not the order of userIds, and deleted users are dropped.
     */
    @OQL("select u from User u where u.userId in :1 and u.state<>2 order by u.sortId,u.userId")
    public abstract List<User> getUsers(Collection<Integer> userIds) throws Exception;

    /**
     * Users whose name matches the like pattern, at most count of them.
     */
    @OQL("select u from User u where u.userName like :1 and u.state<>2 order by u.userName,u.userId limit :2")
    public abstract List<User> queryAllUsersByName(String userName, int count) throws Exception;

    /**
     * 按姓名或登录名查找用户
     *
     * @param keyword 姓名或登录名中包含的文字
     * @param deptIds 用户所在部门的范围，为null时不限
     * @param count   最多返回的用户数
     * @param all     是否包括冻结的用户
     * @return 用户列表
     * @throws Exception 查询时的异常
     */
    public List<User> queryUsersByName(String keyword, Collection<Integer> deptIds, int count, boolean all)
            throws Exception
    {
        // Both sides are lowercased, so matching ignores case; a null keyword becomes "%%" and
        // matches every name.
        String word = "%" + (keyword == null ? "" : keyword.trim().toLowerCase()) + "%";
        StringBuilder oql = new StringBuilder("select u from User u where (lower(u.userName) like :1 or " +
                "lower(u.loginName) like :1) and ");
        // all admits frozen users (state 1) along with live ones; without it only state 0 matches.
        oql.append(all ? "u.state<>2" : "u.state=0");

        if (deptIds != null)
        {
            // An empty range matches nobody.
            if (deptIds.isEmpty())
                return new ArrayList<User>();

            // The exists subquery lists each user once even when they belong to several
            // departments in the range.
            oql.append(" and exists (select ud.userId from UserDept ud where ud.userId=u.userId and ud.deptId in :2)");
            // count is written into the query text rather than passed as a parameter.
            oql.append(" order by u.sortId,u.userId limit ").append(count);

            return oqlQuery(oql.toString(), word, deptIds);
        }

        oql.append(" order by u.sortId,u.userId limit ").append(count);

        return oqlQuery(oql.toString(), word);
    }

    /**
     * 部门中的正常用户，按用户在部门中的排序
     */
    @OQL("select ud.user from UserDept ud where ud.deptId=:1 and ud.user.state=0 order by ud.orderId,ud.userId")
    public abstract List<User> getUsersInDept(Integer deptId) throws Exception;

    /**
     * 部门中的所有用户，包括冻结的用户
     */
    @OQL("select ud.user from UserDept ud where ud.deptId=:1 and ud.user.state<>2 order by ud.orderId,ud.userId")
    public abstract List<User> getAllUsersInDept(Integer deptId) throws Exception;

    /**
     * distinct removes the repeats of users who belong to several of the given departments.
     */
    @OQL("select distinct ud.user from UserDept ud where ud.deptId in :1 and ud.user.state=0")
    public abstract List<User> queryUsersInDepts(Collection<Integer> deptIds) throws Exception;

    @LoadByKey
    public abstract UserDept getUserDept(Integer userId, Integer deptId) throws Exception;

    @OQL("select ud from UserDept ud where ud.userId=:1 order by ud.userOrder,ud.deptId")
    public abstract List<UserDept> getAllUserDepts(Integer userId) throws Exception;

    /**
     * Same ordering as getAllUserDepts, so the two lists line up entry by entry.
     */
    @OQL("select ud.deptId from UserDept ud where ud.userId=:1 order by ud.userOrder,ud.deptId")
    public abstract List<Integer> getDeptIdsByUserId(Integer userId) throws Exception;

    @LoadByKey
    public abstract Role getRole(Integer roleId) throws Exception;

    /**
     * Uses the lighter Role2 mapping; several roles may share a name, so all are returned ordered
     * by id.
     */
    @OQL("select r from Role2 r where r.roleName=:1 order by r.roleId")
    public abstract List<Role2> getRoleByName(String roleName) throws Exception;

    /**
     * 用户在一个部门中的角色
     */
    @OQL("select ur.roleId from UserRole ur where ur.userId=:1 and ur.deptId=:2")
    public abstract List<Integer> getRoleIds(Integer userId, Integer deptId) throws Exception;

    @OQL("select us.stationId from UserStation us where us.userId=:1 and us.deptId=:2")
    public abstract List<Integer> getStationIds(Integer userId, Integer deptId) throws Exception;

    @OQL("select s from Station s where s.stationName=:1 order by s.stationId")
    public abstract List<Station> getStationsByName(String stationName) throws Exception;

    /**
     * 一个部门定义的角色范围
     */
    @OQL("select s from RoleScope s where s.deptId=:1 order by s.orderId,s.scopeId")
    public abstract List<RoleScope> getRoleScopes(int deptId) throws Exception;

    /**
     * When a department defines several scopes with the same name, only the one with the lowest
     * scopeId is returned.
     */
    @OQL("select s from RoleScope s where s.deptId=:1 and s.scopeName=:2 order by s.scopeId limit 1")
    public abstract RoleScope getRoleScopeByName(Integer deptId, String scopeName) throws Exception;

    /**
     * 一个目录下的角色范围
     */
    @OQL("select s from RoleScope s where s.parentScopeId=:1 order by s.orderId,s.scopeId")
    public abstract List<RoleScope> getSubRoleScopes(Integer parentScopeId) throws Exception;

    @LoadByKey
    public abstract RoleScope getRoleScope(Integer scopeId) throws Exception;

    @LoadByKey
    public abstract UserSort getUserSort(Integer userId) throws Exception;
}
