/*
 * Persistent entity for the table OAUSERFILECONFIG, keyed by userId, holding one user's used
 * cabinet space in KB.
 */
package com.jalderia.oa.userfile;

import net.cyan.thunwind.annotation.Entity;

/**
 * 用户个人文件柜的空间记录，一个用户一条
 */
@Entity(table = "OAUSERFILECONFIG", keys = "userId")
public class UserFileConfig
{
    private Integer userId;

    /**
     * 已用空间(KB)
     */
    private Long used;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * The value is in KB, whereas UserFile sizes and their sums are in bytes. It is null until
     * set.
     */
    public Long getUsed()
    {
        return used;
    }

    public void setUsed(Long used)
    {
        this.used = used;
    }
}
