/*
 * Persistent entity for one file-share launch, keyed by a generated six-digit launchId. The
 * launcher's id and name are stored as required columns, and user is resolved from the same
 * LAUNCHERID column. Equality and hashing rest on launchId alone, and toString shows the title.
 */
package com.jalderia.ods.e_oa.fileshare;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 文件分享的发起人实体类，发起人发起分享时会生成该实体
 */
@Entity(table = "EOASHARELAUNCH", keys = "launchId")
public class ShareLaunch
{
    @Generatable(length = 6)
    private Integer launchId;

    /** 发起人id */
    @ColumnDescription(type = "number(9)", nullable = false)
    private Integer launcherId;

    /**
     * Joined through the LAUNCHERID column, so it refers to the user whose id is in launcherId.
     * Change both together, or the id and the loaded user disagree.
     */
    @ToOne(value = "LAUNCHERID")
    private User user;

    /** 发起人名称 */
    @ColumnDescription(type = "varchar(250)", nullable = false)
    private String launcherName;

    /** 发起时间 */
    private Date launchTime;

    /** 发起标题 */
    @ColumnDescription(type = "varchar(300)", nullable = false)
    private String title;

    /** 发起状态（0代表有效，1代表已结束） */
    @ColumnDescription(type = "number(1)", nullable = false)
    private Integer state;

	/**
	 * Carries no column annotation, unlike the other fields of this entity.
	 */
	private Boolean canShare;

	public Boolean getCanShare() {
		return canShare;
	}

	public void setCanShare(Boolean canShare) {
		this.canShare = canShare;
	}

	public Integer getLaunchId()
    {
        return launchId;
    }

    public void setLaunchId(Integer launchId)
    {
        this.launchId = launchId;
    }

    public Integer getLauncherId()
    {
        return launcherId;
    }

    public void setLauncherId(Integer launcherId)
    {
        this.launcherId = launcherId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public String getLauncherName()
    {
        return launcherName;
    }

    public void setLauncherName(String launcherName)
    {
        this.launcherName = launcherName;
    }

    public Date getLaunchTime()
    {
        return launchTime;
    }

    public void setLaunchTime(Date launchTime)
    {
        this.launchTime = launchTime;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ShareLaunch that = (ShareLaunch) o;

        // Two instances whose launchId is still null compare equal, so unsaved launches cannot be
        // told apart in sets or maps.
        return launchId != null ? launchId.equals(that.launchId) : that.launchId == null;

    }

    @Override
    public int hashCode()
    {
        // A null id hashes to 0. If launchId changes after the object is put in a hash collection,
        // the collection can no longer find it.
        return launchId != null ? launchId.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        // Returns the title only, which is null when the title has not been set.
        return title;
    }
}
