/*
 * Persistent record of one department merge: the source and target department ids and names, the
 * operator's user id, the merge time and a state. Each id column also has a to-one link that loads
 * the matching Dept or User object. The links are marked NotSerialized, so only the ids and the
 * stored names are included when the record is serialized.
 */
package com.jalderia.platform.deptmerge.entity;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 一次部门合并：把源部门的数据转到目标部门，记录操作人、时间和状态
 */
@Entity(table = "PFDEPTMERGEITEM", keys = "itemId")
public class DeptMergeItem
{
    /**
     * Generated key for the merge record.
     */
    @Generatable(length = 9)
    private Integer itemId;

    /**
     * Id of the department whose data is moved; the sourceDept link joins on this SOURCEDEPTID
     * column.
     */
    private Integer sourceDeptId;

    @NotSerialized
    @ToOne("SOURCEDEPTID")
    private Dept sourceDept;

    /**
     * The source name is stored as text next to its id, so it can be read without loading the
     * linked department.
     */
    @ColumnDescription(type = "varchar(250)")
    private String sourceDeptName;

    /**
     * Id of the department that receives the data; targetDept joins on TARGETDEPTID.
     */
    private Integer targetDeptId;

    @NotSerialized
    @ToOne("TARGETDEPTID")
    private Dept targetDept;

    /**
     * The target name is stored as text next to its id, like sourceDeptName.
     */
    @ColumnDescription(type = "varchar(250)")
    private String targetDeptName;

    /**
     * 操作人
     */
    private Integer userId;

    /**
     * Loads the operator's User through the USERID column and, like the department links, is left
     * out of serialization.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * When the merge was performed.
     */
    private Date mergeTime;

    /**
     * The state is stored in a two-digit numeric column.
     */
    @ColumnDescription(type = "number(2)")
    private MergeState state;

    public Integer getItemId()
    {
        return itemId;
    }

    public void setItemId(Integer itemId)
    {
        this.itemId = itemId;
    }

    public Integer getSourceDeptId()
    {
        return sourceDeptId;
    }

    public void setSourceDeptId(Integer sourceDeptId)
    {
        this.sourceDeptId = sourceDeptId;
    }

    public Dept getSourceDept()
    {
        return sourceDept;
    }

    public void setSourceDept(Dept sourceDept)
    {
        this.sourceDept = sourceDept;
    }

    public String getSourceDeptName()
    {
        return sourceDeptName;
    }

    public void setSourceDeptName(String sourceDeptName)
    {
        this.sourceDeptName = sourceDeptName;
    }

    public Integer getTargetDeptId()
    {
        return targetDeptId;
    }

    public void setTargetDeptId(Integer targetDeptId)
    {
        this.targetDeptId = targetDeptId;
    }

    public Dept getTargetDept()
    {
        return targetDept;
    }

    public void setTargetDept(Dept targetDept)
    {
        this.targetDept = targetDept;
    }

    public String getTargetDeptName()
    {
        return targetDeptName;
    }

    public void setTargetDeptName(String targetDeptName)
    {
        this.targetDeptName = targetDeptName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Date getMergeTime()
    {
        return mergeTime;
    }

    public void setMergeTime(Date mergeTime)
    {
        this.mergeTime = mergeTime;
    }

    public MergeState getState()
    {
        return state;
    }

    public void setState(MergeState state)
    {
        this.state = state;
    }
}
