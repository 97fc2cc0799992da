/*
 * Data access for law directories and law entries, built on GeneralDao. getRoot loads directory 0
 * and, on first use, creates and saves it. The queries return the children of a parent that are
 * not deleted, and the updates soft-delete rows by setting deleteTag to 1 instead of removing
 * them.
 */
package com.jalderia.oa.law1.dao;

import com.jalderia.oa.law1.entity.LawDirectory;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.annotation.OQLUpdate;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class LawDao extends GeneralDao
{
    public LawDirectory getRoot() throws Exception
    {
        LawDirectory root = getDirectory(0);
        if (root == null)
        {
            root = new LawDirectory();
            root.setDirectoryId(0);
            root.setDeleteTag(0);
            root.setName("根目录");
            root.setRemark("根目录");
            save(root);
        }

        return root;
    }

    private LawDirectory getDirectory(Integer key) throws Exception
    {
        return load(LawDirectory.class, key);
    }

    /**
     * A null deleteTag counts as not deleted, the same as 0, so rows saved without the tag still
     * appear.
     */
    @OQL("select d from LawDirectory d where d.parentId=:1 and (d.deleteTag is null or d.deleteTag =0)")
    public abstract List<LawDirectory> getDirectoryByParentKey(Integer key) throws Exception;

    @OQL("select d.directoryId from LawDirectory d where d.parentId=:1 and (d.deleteTag is null or d.deleteTag =0)")
    public abstract List<Integer> getDirectoryIdByParentKey(Integer key) throws Exception;

    @OQLUpdate("update LawInfo set deleteTag=1 where directoryId=:1")
    public abstract void deleteLaw(Integer dirId) throws Exception;

    /**
     * Marks only this directory; its laws need deleteLaw with the same id, and child directories
     * are left as they are.
     */
    @OQLUpdate("update LawDirectory set deleteTag=1 where directoryId=:1")
    public abstract void deeteByKey(Integer dirId) throws Exception;


}
