/*
 * One row per folder and department pair, keyed on both, so a folder is shared with a given
 * department at most once. PartyFileDao counts a user as covered when their department's left
 * value falls inside the shared department's left and right range.
 */
package com.jalderia.oa.partyfileshare;

import com.jalderia.platform.organ.Dept;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 文件夹共享给的部门，该部门下的部门都可看到
 */
@Entity(table = "OAPARTYFOLDERSHARE", keys = {"folderId", "deptId"})
public class PartyFileFolderShare
{
    private Integer folderId;

    private Integer deptId;

    // Joined on the same DEPTID column as deptId; the DAO queries read its leftValue and
    // rightValue.
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    public Integer getFolderId()
    {
        return folderId;
    }

    public void setFolderId(Integer folderId)
    {
        this.folderId = folderId;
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
