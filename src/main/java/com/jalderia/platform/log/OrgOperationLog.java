/*
 * Persistent record of an operation on a department or user, stored in PFORGOPERATIONLOG with the
 * operator fields from UserLog. The target is an indexed numeric id plus a name and a type string
 * that says which kind it is. The action comes from OrganLogAction.
 */
package com.jalderia.platform.log;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;

/**
 * 机构人员的操作日志：对部门或用户的新增、修改、删除、调入调出、排序、导出、冻结解冻
 *
 */
@Entity(table = "PFORGOPERATIONLOG", keys = "logId")
public class OrgOperationLog extends UserLog
{
    /**
     * 操作对象的id，部门id或用户id
     */
    @Index
    private Long targetId;

    /**
     * 操作对象的名称
     */
    @ColumnDescription(type = "varchar(500)")
    private String targetName;

    /**
     * Stored action of the change. Since OrganLogAction values are queried by position, the order
     * of its constants fixes what stored values mean.
     */
    private OrganLogAction organLogAction;

    /**
     * 对象的类型，Dept或User
     */
    @ColumnDescription(type = "varchar(50)")
    private String type;

    @ColumnDescription(type = "varchar(4000)")
    private String remark;

    /**
     * The target id is a Long, while the operator ids in UserLog are Integer.
     */
    public Long getTargetId()
    {
        return targetId;
    }

    public void setTargetId(Long targetId)
    {
        this.targetId = targetId;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public OrganLogAction getOrganLogAction()
    {
        return organLogAction;
    }

    public void setOrganLogAction(OrganLogAction organLogAction)
    {
        this.organLogAction = organLogAction;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
