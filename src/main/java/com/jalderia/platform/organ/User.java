/*
 * Persistent user record in PFUSER, with mapped relations to departments, roles and posts. The
 * department links are mapped twice: userDepts holds the PFUSERDEPT rows with their per-department
 * order, roles and posts, while depts maps the same table straight to Dept. allDeptName and
 * allSimpleDeptName both read through getSortedDepts, which prefers userDepts. Identity is the
 * userId alone, so two instances of the same stored user are equal and hash alike, while an
 * unsaved user equals only itself.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.IdCardType;
import com.jalderia.platform.commons.Sex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 用户，一个用户可以属于多个部门，在每个部门中有自己的排序、角色和岗位
 *
 */
@Entity(table = "PFUSER", keys = "userId")
public class User
{
    /**
     * Lets subclasses (e.g. AreaUser's field validators) query other users.
     */
    @Inject
    protected static Provider<OrganDao> daoProvider;

    /**
     * Primary key; null until the user is stored, and that null case is what equals and hashCode
     * test for.
     */
    @Generatable
    private Integer userId;

    @ColumnDescription(type = "varchar(50)")
    private String userName;

    /**
     * 登录名，删除用户时清空以便重用
     */
    @ColumnDescription(type = "varchar(50)")
    private String loginName;

    /**
     * 密码的散列值
     */
    @NotSerialized
    @ColumnDescription(type = "varchar(250)")
    private String password;

    /**
     * 证书标识
     */
    @ColumnDescription(type = "varchar(250)")
    private String certId;

    private Sex sex;

    /**
     * 手机号码
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    @ColumnDescription(type = "varchar(50)")
    private String officePhone;

    private IdCardType idCardType;

    @ColumnDescription(type = "varchar(250)")
    private String idCardNo;

    /**
     * 职务
     */
    @ColumnDescription(type = "varchar(100)")
    private String duty;

    /**
     * 工号
     */
    @ColumnDescription(type = "varchar(50)")
    private String workno;

    /**
     * 在外部机构接口中的标识
     */
    @ColumnDescription(type = "varchar(50)")
    private String uuid;

    @ColumnDescription(type = "varchar(100)")
    private String sourceId;

    /**
     * 0为正常，1为冻结，2为已删除
     */
    private Byte state;

    private UserType type;

    private LoginType loginType;

    /**
     * 是否测试用户
     */
    private Boolean test;

    /**
     * 部门数据的查看方式
     */
    private Integer deptDataType;

    private Integer sortId;

    private Date updateTime;

    /**
     * 用户所属的部门关系，带排序号、角色和岗位
     */
    @NotSerialized
    @OneToMany("USERID")
    private List<UserDept> userDepts;

    /**
     * Maps the same PFUSERDEPT table as userDepts but yields only the departments, without order,
     * roles or posts; getSortedDepts falls back to it only when userDepts is null.
     */
    @NotSerialized
    @ManyToMany(table = "PFUSERDEPT")
    private List<Dept> depts;

    /**
     * Every role row of the user across all departments; each UserRole carries its own deptId,
     * which UserInfo.hasAuth compares.
     */
    @NotSerialized
    @OneToMany("USERID")
    private List<UserRole> roles;

    /**
     * Many-to-many through PFUSERSTATION, whose rows also carry a deptId (see UserStation), so
     * this list gathers the posts of every department of the user.
     */
    @NotSerialized
    @ManyToMany(table = "PFUSERSTATION")
    private List<Station> stations;

    public User()
    {
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getCertId()
    {
        return certId;
    }

    public void setCertId(String certId)
    {
        this.certId = certId;
    }

    public Sex getSex()
    {
        return sex;
    }

    public void setSex(Sex sex)
    {
        this.sex = sex;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getOfficePhone()
    {
        return officePhone;
    }

    public void setOfficePhone(String officePhone)
    {
        this.officePhone = officePhone;
    }

    public IdCardType getIdCardType()
    {
        return idCardType;
    }

    public void setIdCardType(IdCardType idCardType)
    {
        this.idCardType = idCardType;
    }

    public String getIdCardNo()
    {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo)
    {
        this.idCardNo = idCardNo;
    }

    public String getDuty()
    {
        return duty;
    }

    public void setDuty(String duty)
    {
        this.duty = duty;
    }

    public String getWorkno()
    {
        return workno;
    }

    public void setWorkno(String workno)
    {
        this.workno = workno;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public Byte getState()
    {
        return state;
    }

    public void setState(Byte state)
    {
        this.state = state;
    }

    public UserType getType()
    {
        return type;
    }

    public void setType(UserType type)
    {
        this.type = type;
    }

    public LoginType getLoginType()
    {
        return loginType;
    }

    public void setLoginType(LoginType loginType)
    {
        this.loginType = loginType;
    }

    public Boolean getTest()
    {
        return test;
    }

    public void setTest(Boolean test)
    {
        this.test = test;
    }

    public Integer getDeptDataType()
    {
        return deptDataType;
    }

    public void setDeptDataType(Integer deptDataType)
    {
        this.deptDataType = deptDataType;
    }

    public Integer getSortId()
    {
        return sortId;
    }

    public void setSortId(Integer sortId)
    {
        this.sortId = sortId;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    public List<UserDept> getUserDepts()
    {
        return userDepts;
    }

    public void setUserDepts(List<UserDept> userDepts)
    {
        this.userDepts = userDepts;
    }

    public List<Dept> getDepts()
    {
        return depts;
    }

    public void setDepts(List<Dept> depts)
    {
        this.depts = depts;
    }

    public List<UserRole> getRoles()
    {
        return roles;
    }

    public void setRoles(List<UserRole> roles)
    {
        this.roles = roles;
    }

    public List<Station> getStations()
    {
        return stations;
    }

    public void setStations(List<Station> stations)
    {
        this.stations = stations;
    }

    /**
     * 用户所属的所有部门的全称，用逗号隔开
     */
    @NotSerialized
    public String allDeptName()
    {
        // Each name comes from Dept.allName; for a user with no departments the joined result is
        // the empty string.
        List<String> names = new ArrayList<String>();
        for (Dept dept : getSortedDepts())
        {
            names.add(dept.allName());
        }

        return String.join(",", names);
    }

    /**
     * 用户所属的所有部门的名称（不带上级部门），用逗号隔开
     */
    @NotSerialized
    public String allSimpleDeptName()
    {
        // Same order as allDeptName but only each department's own name, e.g. two departments give
        // "Finance,Audit" rather than their full paths.
        List<String> names = new ArrayList<String>();
        for (Dept dept : getSortedDepts())
        {
            names.add(dept.getDeptName());
        }

        return String.join(",", names);
    }

    /**
     * Departments in the user's own order (userOrder), falling back to the depts list when the
     * relations are not loaded.
     */
    private List<Dept> getSortedDepts()
    {
        // Always a new list, so callers may change it without touching the entity's relations.
        List<Dept> result = new ArrayList<Dept>();
        if (userDepts != null)
        {
            // Sorting a copy keeps the loaded userDepts relation in its own order; USER_ORDER puts
            // links without userOrder last, e.g. orders 2, null, 1 give 1, 2, null.
            List<UserDept> list = new ArrayList<UserDept>(userDepts);
            list.sort(UserDept.USER_ORDER);
            for (UserDept userDept : list)
            {
                // Links whose Dept is not loaded are skipped, so no null department reaches the
                // name joins.
                if (userDept != null && userDept.getDept() != null)
                    result.add(userDept.getDept());
            }
        }
        else if (depts != null)
        {
            // Reached only when userDepts is null; a non-null but empty userDepts gives an empty
            // result even when depts is filled. This fallback keeps the list's stored order.
            result.addAll(depts);
        }

        return result;
    }

    public String toString()
    {
        // Display text is the user name, which is null when no name is set.
        return userName;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof User))
            return false;

        User user = (User) o;

        // Two users with null ids are never equal, even when all other fields match; only the same
        // instance is, through the identity check above.
        return userId != null && userId.equals(user.userId);
    }

    public int hashCode()
    {
        // Matches equals: every unsaved user hashes to 0, which is allowed because such users are
        // never equal to one another.
        return userId == null ? 0 : userId.hashCode();
    }
}
