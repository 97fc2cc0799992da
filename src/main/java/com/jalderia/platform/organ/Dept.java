/*
 * A persistent department entity mapped to PFDEPT, linked to its parent, children and users, and
 * implementing DeptInfo for tree navigation. Navigation builds on two methods: parentDept, which
 * treats a missing parent id or a self-parent as the root, and subDepts, which keeps live children
 * only, drops a self-reference and sorts them. The full-name methods walk parent links upward and
 * stop below the root. The static updated timestamp is shared by all instances. Equality and
 * hashing use deptId alone.
 */
package com.jalderia.platform.organ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 部门，部门之间构成一棵树，根部门的id为1。leftValue和rightValue是树的先序编号，一个部门的
 * 下级部门的编号都在它的leftValue和rightValue之间。state为0表示正常，其他值表示已注销
 *
 */
@Entity(table = "PFDEPT", keys = "deptId")
public class Dept implements DeptInfo
{
    private static final long serialVersionUID = 4730598341235267108L;

    /**
     * 部门数据最后一次修改的时间，部门缓存根据它判断是否需要重新加载
     */
    private static volatile long updated = System.currentTimeMillis();

    /**
     * Full names are joined with this separator, the same one the user import splits on.
     */
    private static final String NAME_SEPARATOR = "/";

    /**
     * Equality and hashCode depend on this id, so a department without one equals only itself.
     */
    @Generatable
    private Integer deptId;

    @ColumnDescription(type = "varchar(250)")
    private String deptName;

    @ColumnDescription(type = "varchar(100)")
    private String shortName;

    /**
     * The root either has no parent id or points at itself; parentDept treats both as having no
     * parent.
     */
    private Integer parentDeptId;

    @NotSerialized
    @ToOne("PARENTDEPTID")
    private Dept parentDept;

    /**
     * Raw mapped children, cancelled ones included. subDepts() gives the live, ordered view.
     */
    @NotSerialized
    @OneToMany("PARENTDEPTID")
    private List<Dept> subDepts;

    @NotSerialized
    @ManyToMany(table = "PFUSERDEPT")
    private List<User> users;

    private Integer leftValue;

    private Integer rightValue;

    /**
     * Sort key among siblings in subDepts(); a null value sorts last.
     */
    private Integer orderId;

    /**
     * 部门级别（如1为局，2为地区），名称由配置DEPT_LEVELS定义，未设置时为0
     */
    private Byte deptLevel;

    /**
     * 0为正常，其他值为已注销
     */
    private Byte state;

    @ColumnDescription(type = "varchar(50)")
    private String uuid;

    @ColumnDescription(type = "varchar(100)")
    private String sourceId;

    @ColumnDescription(type = "varchar(50)")
    private String deptCode;

    @ColumnDescription(type = "varchar(50)")
    private String divisionCode;

    @ColumnDescription(type = "varchar(50)")
    private String orgCode;

    @ColumnDescription(type = "varchar(50)")
    private String shortCode;

    @ColumnDescription(type = "varchar(50)")
    private String unifiedSocialCode;

    @ColumnDescription(type = "varchar(50)")
    private String phone;

    @ColumnDescription(type = "varchar(250)")
    private String spell;

    @ColumnDescription(type = "varchar(100)")
    private String simpleSpell;

    @ColumnDescription(type = "varchar(800)")
    private String remark;

    private Date updateTime;

    public Dept()
    {
    }

    /**
     * 标记部门数据已修改，部门缓存将重新加载
     */
    public static void setUpdated()
    {
        // Called by DeptCrud.initTree after the tree is renumbered. The field is volatile, so
        // other threads see the new time.
        updated = System.currentTimeMillis();
    }

    public static long getUpdated()
    {
        return updated;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getShortName()
    {
        return shortName;
    }

    public void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public Integer getParentDeptId()
    {
        return parentDeptId;
    }

    public void setParentDeptId(Integer parentDeptId)
    {
        this.parentDeptId = parentDeptId;
    }

    public Dept getParentDept()
    {
        return parentDept;
    }

    public void setParentDept(Dept parentDept)
    {
        this.parentDept = parentDept;
    }

    public List<Dept> getSubDepts()
    {
        return subDepts;
    }

    public void setSubDepts(List<Dept> subDepts)
    {
        this.subDepts = subDepts;
    }

    public List<User> getUsers()
    {
        return users;
    }

    public void setUsers(List<User> users)
    {
        this.users = users;
    }

    public Integer getLeftValue()
    {
        return leftValue;
    }

    public void setLeftValue(Integer leftValue)
    {
        this.leftValue = leftValue;
    }

    public Integer getRightValue()
    {
        return rightValue;
    }

    public void setRightValue(Integer rightValue)
    {
        this.rightValue = rightValue;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public Byte getDeptLevel()
    {
        return deptLevel;
    }

    public void setDeptLevel(Byte deptLevel)
    {
        this.deptLevel = deptLevel;
    }

    public Byte getState()
    {
        return state;
    }

    public void setState(Byte state)
    {
        this.state = state;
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

    public String getDeptCode()
    {
        return deptCode;
    }

    public void setDeptCode(String deptCode)
    {
        this.deptCode = deptCode;
    }

    public String getDivisionCode()
    {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode)
    {
        this.divisionCode = divisionCode;
    }

    public String getOrgCode()
    {
        return orgCode;
    }

    public void setOrgCode(String orgCode)
    {
        this.orgCode = orgCode;
    }

    public String getShortCode()
    {
        return shortCode;
    }

    public void setShortCode(String shortCode)
    {
        this.shortCode = shortCode;
    }

    public String getUnifiedSocialCode()
    {
        return unifiedSocialCode;
    }

    public void setUnifiedSocialCode(String unifiedSocialCode)
    {
        this.unifiedSocialCode = unifiedSocialCode;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getSpell()
    {
        return spell;
    }

    public void setSpell(String spell)
    {
        this.spell = spell;
    }

    public String getSimpleSpell()
    {
        return simpleSpell;
    }

    public void setSimpleSpell(String simpleSpell)
    {
        this.simpleSpell = simpleSpell;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    /**
     * The level is the department's category (deptLevel), not its depth; an unset level counts
     * as 0.
     */
    @NotSerialized
    public int getLevel()
    {
        return deptLevel == null ? 0 : deptLevel;
    }

    /**
     * A department counts as live when its state is unset or 0.
     */
    private boolean isLive()
    {
        return state == null || state == 0;
    }

    public Dept parentDept()
    {
        // && binds before ||, so the test reads: no parent id, or a non-null id equal to the
        // parent id. The self-parent check keeps the upward walks in this class from looping on a
        // root that points at itself.
        return parentDeptId == null || deptId != null && deptId.equals(parentDeptId) ? null : parentDept;
    }

    /**
     * Returns the nearest department, this one included, whose level equals the given level, or
     * null if no ancestor has that level.
     */
    public Dept getParentDept(int level)
    {
        // For example, with levels 0, 2 and 1 from this department up to the root,
        // getParentDept(2) returns the middle department and getParentDept(5) returns null.
        Dept dept = this;
        while (dept != null)
        {
            if (dept.getLevel() == level)
                return dept;

            dept = dept.parentDept();
        }

        return null;
    }

    public List<DeptInfo> subDepts()
    {
        List<DeptInfo> result = new ArrayList<DeptInfo>();
        if (subDepts != null)
        {
            for (Dept subDept : subDepts)
            {
                // The id check drops a department listed among its own children, which would
                // otherwise make addSubDepts recurse without end.
                if (subDept.isLive() && !subDept.getDeptId().equals(deptId))
                    result.add(subDept);
            }
        }

        // Unordered departments come last; ties keep the id order.
        result.sort(Comparator.comparing((DeptInfo d) -> ((Dept) d).getOrderId(),
                Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(DeptInfo::getDeptId));

        return result;
    }

    public List<DeptInfo> allSubDepts()
    {
        List<DeptInfo> result = new ArrayList<DeptInfo>();
        // The order is pre-order. For example, if A has children B and D, and B has child C, the
        // result is B, C, D.
        addSubDepts(this, result);
        return result;
    }

    private static void addSubDepts(DeptInfo dept, List<DeptInfo> result)
    {
        for (DeptInfo subDept : dept.subDepts())
        {
            result.add(subDept);
            addSubDepts(subDept, result);
        }
    }

    public List<Integer> allSubDeptIds()
    {
        List<Integer> result = new ArrayList<Integer>();
        // This department's own id comes first, unlike allSubDepts, which excludes it.
        result.add(deptId);
        for (DeptInfo dept : allSubDepts())
        {
            result.add(dept.getDeptId());
        }

        return result;
    }

    public List<Integer> allParentDeptIds()
    {
        List<Integer> result = new ArrayList<Integer>();
        // Ids run from this department upward and include the root's id.
        for (Dept dept = this; dept != null; dept = dept.parentDept())
        {
            result.add(dept.getDeptId());
        }

        return result;
    }

    /**
     * Names run from the level-{@code level} ancestor down to this department; without such an
     * ancestor they start below the root.
     */
    public List<String> getAllNameList(int level)
    {
        // Trace: root P, then B at level 1, then A at level 2, then O at level 0.
        // getAllNameList(1) on O collects O, A, B and stops at B. getAllNameList(3) collects the
        // same three and stops at P, which has no parent. Both give B, A, O.
        List<String> names = new ArrayList<String>();
        for (Dept dept = this; dept != null; dept = dept.parentDept())
        {
            // The root (the department without a parent) is the platform itself and is never
            // part of a name.
            if (dept.parentDept() == null && dept != this)
                break;

            names.add(dept.getDeptName());

            // The level check comes after the name is added, so the matching ancestor's name is
            // included.
            if (dept.getLevel() == level)
                break;
        }

        // Names are collected child first and reversed to read from the top down.
        Collections.reverse(names);

        return names;
    }

    public String getAllName(int level)
    {
        // For example, the list B, A, O joins to B/A/O.
        return String.join(NAME_SEPARATOR, getAllNameList(level));
    }

    /**
     * 部门全称，从根部门下一级开始
     */
    public List<String> allNameList()
    {
        List<String> names = new ArrayList<String>();
        // The same upward walk as getAllNameList, but with no level stop.
        for (Dept dept = this; dept != null; dept = dept.parentDept())
        {
            if (dept.parentDept() == null && dept != this)
                break;

            names.add(dept.getDeptName());
        }

        Collections.reverse(names);

        return names;
    }

    public String allName()
    {
        return String.join(NAME_SEPARATOR, allNameList());
    }

    public Integer valueOf()
    {
        return deptId;
    }

    public String toString()
    {
        return deptName;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Dept))
            return false;

        Dept dept = (Dept) o;

        // Two departments without ids are unequal unless they are the same object, while both hash
        // to 0.
        return deptId != null && deptId.equals(dept.deptId);
    }

    public int hashCode()
    {
        return deptId == null ? 0 : deptId.hashCode();
    }
}
