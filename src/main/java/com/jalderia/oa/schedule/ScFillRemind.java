/*
 * Persistent reminder group mapped to OASCFILLREMIND and keyed by groupId. Its members are
 * platform users linked through the join table OASCFILLREMINDUSER rather than stored in this row.
 * The owning unit is held as the plain integer deptId. Frequency, the active flag and the sort
 * number are stored as given, with no checks or defaults in the class, so valid and orderId can be
 * null.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.organ.User;

import java.util.List;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;

/**
 * 填写日程提醒的用户组：按提醒频率提醒组内用户填写日程，也用于按组查看组内人员的日程
 */
@Entity(table = "OASCFILLREMIND", keys = "groupId")
public class ScFillRemind
{
    /**
     * Key column, declared generatable with length 9.
     */
    @Generatable(length = 9)
    private Integer groupId;

    /**
     * 组名
     */
    @ColumnDescription(type = "varchar(250)")
    private String groupName;

    /**
     * 所属单位
     */
    private Integer deptId;

    /**
     * 提醒频率
     */
    private ScFillRemindType type;

    /**
     * 是否生效
     */
    private Boolean valid;

    /**
     * 排序号
     */
    private Integer orderId;

    /**
     * 组内用户，由分组页面以 entity.users 提交
     */
    @ManyToMany(table = "OASCFILLREMINDUSER")
    private List<User> users;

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

    public ScFillRemindType getType()
    {
        return type;
    }

    public void setType(ScFillRemindType type)
    {
        this.type = type;
    }

    public Boolean getValid()
    {
        return valid;
    }

    public void setValid(Boolean valid)
    {
        this.valid = valid;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public List<User> getUsers()
    {
        return users;
    }

    /**
     * Stores the caller's list as is, without copying, so later changes to that list show through
     * getUsers.
     */
    public void setUsers(List<User> users)
    {
        this.users = users;
    }
}
