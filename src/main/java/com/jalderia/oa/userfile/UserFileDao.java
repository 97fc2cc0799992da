package com.jalderia.oa.userfile;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 个人文件柜的数据访问
 */
public abstract class UserFileDao extends GeneralDao
{
    /**
     * 用户的空间记录，没有时为null
     */
    @LoadByKey
    public abstract UserFileConfig getUserFileConfig(Integer userId) throws Exception;

    /**
     * 用户所有文件的大小之和(字节)，没有文件时为null
     */
    @OQL("select sum(fileSize) from UserFile where userId=:1")
    public abstract Long sumFileSize(Integer userId) throws Exception;

    /**
     * 这些文件的大小之和(字节)，没有时为null
     */
    @OQL("select sum(fileSize) from UserFile where fileId in :1")
    public abstract Long getFilesSize(Integer... fileIds) throws Exception;
}
