/*
 * Persistent folder mapped to OAPARTYFILEFOLDER. Folders form a tree per department through
 * parentId, files point at them through PartyFile.folderId, and share rows list the departments
 * each folder is shared with. PartyFileDao walks this tree: a user's root folders are the shared
 * folders whose parent is not shared, and children are listed by parentId.
 */
package com.jalderia.oa.partyfileshare;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;

/**
 * 部门的共享文件夹，可有上级文件夹，可共享给其他部门
 */
@Entity(table = "OAPARTYFILEFOLDER", keys = "folderId")
public class PartyFileFolder
{
    /**
     * Key that PartyFile.folderId, PartyFileFolderShare.folderId and child parentId values refer
     * to.
     */
    @Generatable(length = 9)
    private Integer folderId;

    /**
     * 文件夹名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String folderName;

    /**
     * 上级文件夹，顶层文件夹为空
     */
    private Integer parentId;

    /**
     * 所属部门
     */
    private Integer deptId;

    /**
     * 共享给的部门
     */
    @NotSerialized
    @OneToMany
    private List<PartyFileFolderShare> shares;

    public Integer getFolderId()
    {
        return folderId;
    }

    public void setFolderId(Integer folderId)
    {
        this.folderId = folderId;
    }

    public String getFolderName()
    {
        return folderName;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public Integer getParentId()
    {
        return parentId;
    }

    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public List<PartyFileFolderShare> getShares()
    {
        return shares;
    }

    public void setShares(List<PartyFileFolderShare> shares)
    {
        this.shares = shares;
    }
}
