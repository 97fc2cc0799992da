/*
 * Persistent record of a named set of departments owned by one department, stored in PFDEPTGROUP
 * with groupId as key. The member departments live in the PFDEPTGROUPDEPT many-to-many table, not
 * in this row. A null userId makes the group shared within its department, and GroupDao reads
 * groups back per department and user.
 */
package com.jalderia.platform.group;

import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ManyToMany;

/**
 * 部门组：一个部门定义的一组部门，userId为空时部门内共用，否则为这个用户私有
 */
@Entity(table = "PFDEPTGROUP", keys = "groupId")
public class DeptGroup
{
    /**
     * Key marked generatable with length 9; GroupDao loads a single group by this value.
     */
    @Generatable(length = 9)
    private Integer groupId;

    @ColumnDescription(type = "varchar(250)")
    private String groupName;

    /**
     * 所属部门
     */
    @Index
    private Integer deptId;

    /**
     * 所属用户，为空时为部门的组
     */
    private Integer userId;

    /**
     * Sort position held in a number(6) column, so at most six digits. GroupDao orders by it first
     * and then by groupId, so groups with equal orderId keep key order.
     */
    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    /**
     * The member departments come from the link table and are marked NotSerialized, unlike the
     * plain columns above.
     */
    @NotSerialized
    @ManyToMany(table = "PFDEPTGROUPDEPT")
    private List<Dept> depts;

    public DeptGroup()
    {
    }

    public Integer getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Integer groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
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

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public List<Dept> getDepts()
    {
        return depts;
    }

    public void setDepts(List<Dept> depts)
    {
        this.depts = depts;
    }
}
