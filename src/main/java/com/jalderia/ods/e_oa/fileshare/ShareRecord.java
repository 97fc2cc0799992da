/*
 * Persistent entity for one receipt of a shared file, keyed by a generated seven-digit shareId. It
 * points back to its ShareLaunch through launchId, which the shareLaunch field resolves. Like
 * ShareLaunch, it bases equality and hashing only on its key.
 */
package com.jalderia.ods.e_oa.fileshare;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 文件分享的接收实体类，当被分享人接收了该文件后将会生成该实体
 */
@Entity(table = "EOASHARERECORD",keys = "shareId")
public class ShareRecord
{
    @Generatable(length = 7)
    private Integer shareId;

    /** 分享人的id */
    @ColumnDescription(type = "number(9)",nullable = false)
    private Integer shareUserId;

    /** 分享人名称 */
    @ColumnDescription(type = "varchar(250)",nullable = false)
    private String shareUserName;

    /** 分享时间 */
    private Date shareTime;

    /** 关联发起主表 */
    @ColumnDescription(type = "number(6)",nullable = false)
    private Integer launchId;

    /**
     * Resolved through the launchId column, whose number(6) type matches the six-digit generated
     * key of ShareLaunch. Keep launchId and this reference pointing at the same launch.
     */
    @ToOne("launchId")
    private ShareLaunch shareLaunch;

    public Integer getShareId()
    {
        return shareId;
    }

    public void setShareId(Integer shareId)
    {
        this.shareId = shareId;
    }

    public Integer getShareUserId()
    {
        return shareUserId;
    }

    public void setShareUserId(Integer shareUserId)
    {
        this.shareUserId = shareUserId;
    }

    public String getShareUserName()
    {
        return shareUserName;
    }

    public void setShareUserName(String shareUserName)
    {
        this.shareUserName = shareUserName;
    }

    public Date getShareTime()
    {
        return shareTime;
    }

    public void setShareTime(Date shareTime)
    {
        this.shareTime = shareTime;
    }

    public Integer getLaunchId()
    {
        return launchId;
    }

    public void setLaunchId(Integer launchId)
    {
        this.launchId = launchId;
    }

    public ShareLaunch getShareLaunch()
    {
        return shareLaunch;
    }

    public void setShareLaunch(ShareLaunch shareLaunch)
    {
        this.shareLaunch = shareLaunch;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ShareRecord that = (ShareRecord) o;

        // Records whose shareId is null compare equal to each other, so unsaved records collapse
        // into one entry in a set.
        return shareId != null ? shareId.equals(that.shareId) : that.shareId == null;

    }

    @Override
    public int hashCode()
    {
        // Returns 0 for a null id, which is consistent with equals. Do not change shareId while
        // the record sits in a hash-based collection.
        return shareId != null ? shareId.hashCode() : 0;
    }
}
