/*
 * Persistent notice record mapped to table OANOTICE and keyed by noticeId. It refers to its notice
 * type and its publishing department only by plain integer ids, not loaded objects, so callers
 * resolve them separately, for example the type through NoticeDao.getNoticeType. State and publish
 * time are stored as given, and nothing in the class ties one to the other.
 */
package com.jalderia.oa.notice;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 通知公告，属于一个公告类型，由一个部门发布
 */
@Entity(table = "OANOTICE", keys = "noticeId")
public class Notice
{
    /**
     * Key column named in the entity's keys, declared generatable with length 9.
     */
    @Generatable(length = 9)
    private Integer noticeId;

    /**
     * 标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String title;

    /**
     * 公告类型
     */
    private Integer typeId;

    /**
     * 发布部门
     */
    private Integer deptId;

    /**
     * 发布状态
     */
    private NoticeState state;

    /**
     * 发布时间
     */
    private Date publishTime;

    public Integer getNoticeId()
    {
        return noticeId;
    }

    public void setNoticeId(Integer noticeId)
    {
        this.noticeId = noticeId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getTypeId()
    {
        return typeId;
    }

    public void setTypeId(Integer typeId)
    {
        this.typeId = typeId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public NoticeState getState()
    {
        return state;
    }

    public void setState(NoticeState state)
    {
        this.state = state;
    }

    public Date getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(Date publishTime)
    {
        this.publishTime = publishTime;
    }
}
