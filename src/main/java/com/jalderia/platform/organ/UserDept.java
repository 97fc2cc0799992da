/*
 * Link row of PFUSERDEPT keyed by user and department, holding the two sort positions and the
 * default-department flag; the user's role and post rows in that department hang off it through
 * the shared USERID and DEPTID columns. USER_ORDER sorts a user's links for User.getSortedDepts:
 * userOrder values 3, null, 1 sort to 1, 3, null, and equal values keep their list order because
 * List.sort is stable.
 */
package com.jalderia.platform.organ;

import java.util.Comparator;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户和部门的关系，orderId是用户在部门中的排序，userOrder是部门在用户的部门中的排序，
 * 用户在每个部门中有自己的角色和岗位
 */
@Entity(table = "PFUSERDEPT", keys = {"userId", "deptId"})
public class UserDept
{
    // Key column, also the USERID join column of roles and stations; AreaUserCrud creates a link
    // with it null for a user that has no id yet.
    private Integer userId;

    private Integer deptId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    // Loaded department; User.getSortedDepts skips links where this is null.
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    private Integer orderId;

    private Integer userOrder;

    /**
     * 是否用户登录时的默认部门
     */
    private Boolean defaultDept;

    @NotSerialized
    @OneToMany({"USERID", "DEPTID"})
    private List<UserRole> roles;

    @NotSerialized
    @OneToMany({"USERID", "DEPTID"})
    private List<UserStation> stations;

    /**
     * Orders a user's departments by userOrder, unordered ones last.
     */
    static final Comparator<UserDept> USER_ORDER = Comparator.comparing(UserDept::getUserOrder,
            Comparator.nullsLast(Comparator.naturalOrder()));

    public UserDept()
    {
    }

    // Key-only constructor; the orders, the flag and the relations stay null.
    public UserDept(Integer userId, Integer deptId)
    {
        this.userId = userId;
        this.deptId = deptId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public Integer getUserOrder()
    {
        return userOrder;
    }

    public void setUserOrder(Integer userOrder)
    {
        this.userOrder = userOrder;
    }

    public void setDefaultDept(Boolean defaultDept)
    {
        this.defaultDept = defaultDept;
    }

    public List<UserRole> getRoles()
    {
        return roles;
    }

    public void setRoles(List<UserRole> roles)
    {
        this.roles = roles;
    }

    public List<UserStation> getStations()
    {
        return stations;
    }

    public void setStations(List<UserStation> stations)
    {
        this.stations = stations;
    }

    // Returns the wrapper, so a link whose flag was never set gives null rather than false.
    public Boolean isDefaultDept()
    {
        return defaultDept;
    }
}
