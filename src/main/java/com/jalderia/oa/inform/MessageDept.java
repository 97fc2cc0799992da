/*
 * Links one important notice to one department it goes to, stored in OAMESSAGEDEPT with messageId
 * and deptId together as the key. A notice can therefore have many rows, but each department at
 * most once. dept is the Dept object for the DEPTID column, marked @NotSerialized.
 */
package com.jalderia.oa.inform;

import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 重要通知发往的部门；部门1表示发往所有部门
 */
@Entity(table = "OAMESSAGEDEPT", keys = {"messageId", "deptId"})
public class MessageDept
{
    private Integer messageId;

    private Integer deptId;

    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    public Integer getMessageId()
    {
        return messageId;
    }

    public void setMessageId(Integer messageId)
    {
        this.messageId = messageId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }
}
