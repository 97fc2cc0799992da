package com.jalderia.oa.partyfileshare;

import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 部门共享文件的数据访问。共享给某部门的文件和文件夹，对左值在该部门左右值范围内的部门可见，
 * 参数leftValue为当前用户所在部门的左值
 */
public abstract class PartyFileDao extends GeneralDao
{
    /**
     * 文件夹下对当前用户可见的子文件夹数
     */
    @OQL("select count(f) from PartyFileFolder f where f.parentId=:2 and exists (select s.folderId"
            + " from PartyFileFolderShare s where s.folderId=f.folderId and s.dept.leftValue<:1"
            + " and s.dept.rightValue>=:1)")
    public abstract Integer getShareFolderCountByUserId(Integer leftValue, Integer folderId) throws Exception;

    /**
     * 有文件或文件夹共享给当前用户的部门，按部门顺序
     */
    @OQL("select d from Dept d where d.deptId in (select f.deptId from PartyFileFolder f, PartyFileFolderShare s"
            + " where s.folderId=f.folderId and s.dept.leftValue<:1 and s.dept.rightValue>=:1)"
            + " or d.deptId in (select p.deptId from PartyFile p, PartyFileShare s where s.fileId=p.fileId"
            + " and s.dept.leftValue<:1 and s.dept.rightValue>=:1) order by d.leftValue")
    public abstract List<Dept> getShareUserListByUserId(Integer leftValue) throws Exception;

    /**
     * 部门共享给当前用户的文件夹里，上级文件夹没有共享给当前用户的那些
     */
    @OQL("select f from PartyFileFolder f where f.deptId=:2 and exists (select s.folderId"
            + " from PartyFileFolderShare s where s.folderId=f.folderId and s.dept.leftValue<:1"
            + " and s.dept.rightValue>=:1) and (f.parentId is null or not exists (select s2.folderId"
            + " from PartyFileFolderShare s2 where s2.folderId=f.parentId and s2.dept.leftValue<:1"
            + " and s2.dept.rightValue>=:1)) order by f.folderName")
    public abstract List<PartyFileFolder> getRootShareFolderListByUserId(Integer leftValue, Integer deptId)
            throws Exception;

    /**
     * 文件夹下共享给当前用户的子文件夹
     */
    @OQL("select f from PartyFileFolder f where f.parentId=:2 and exists (select s.folderId"
            + " from PartyFileFolderShare s where s.folderId=f.folderId and s.dept.leftValue<:1"
            + " and s.dept.rightValue>=:1) order by f.folderName")
    public abstract List<PartyFileFolder> getShareFolderListByUserId(Integer leftValue, Integer folderId)
            throws Exception;

    /**
     * 文件直接或所在文件夹共享给当前用户时为1，否则为0
     */
    @OQL("select count(p) from PartyFile p where p.fileId=:1 and (exists (select s.fileId from PartyFileShare s"
            + " where s.fileId=p.fileId and s.dept.leftValue<:2 and s.dept.rightValue>=:2) or exists (select m.folderId"
            + " from PartyFileFolderShare m where m.folderId=p.folderId and m.dept.leftValue<:2"
            + " and m.dept.rightValue>=:2))")
    public abstract Integer getShareFileCount(Integer fileId, Integer leftValue) throws Exception;
}
