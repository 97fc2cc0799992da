/*
 * A persistent log row in ODSECRETDELETELOG, one for each flow instance, send document or receive
 * document removed by secret deletion. The type code says which kind id refers to. It records the
 * removed item's title and owner and who deleted it and when. Column widths are fixed by
 * ColumnDescription, for example 3 characters for the type and 800 for the title. Identity rests
 * on logId alone.
 */
package com.jalderia.ods.secretdelete;

import java.util.Date;
import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 涉密删除日志，记录被删除的流程、发文或收文
 */
@Entity(table = "ODSECRETDELETELOG", keys = "logId")
public class SecretDeleteLog
{
    /**
     * The key is a generated string of up to 32 characters.
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String logId;

    /**
     * 类型：INS流程，SEN发文，REC收文
     */
    @ColumnDescription(type = "varchar(3)")
    private String type;

    /**
     * 被删除的流程实例、发文或收文的id
     */
    private Long id;

    /**
     * 标题
     */
    @ColumnDescription(type = "varchar(800)")
    private String title;

    /**
     * 创建人或接收人
     */
    @ColumnDescription(type = "number(9)")
    private Integer userId;

    /**
     * 创建人或接收人姓名
     */
    @ColumnDescription(type = "varchar(100)")
    private String userName;

    /**
     * 删除时间
     */
    private Date deleteTime;

    /**
     * 删除人
     */
    @ColumnDescription(type = "number(9)")
    private Integer deleteUserId;

    /**
     * 删除人姓名
     */
    @ColumnDescription(type = "varchar(100)")
    private String deleteUserName;

    public String getLogId()
    {
        return logId;
    }

    public void setLogId(String logId)
    {
        this.logId = logId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * This id is read according to type; the same number can refer to different tables.
     */
    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public Date getDeleteTime()
    {
        return deleteTime;
    }

    public void setDeleteTime(Date deleteTime)
    {
        this.deleteTime = deleteTime;
    }

    /**
     * The deleting user is stored as a 9-digit id next to a copy of their name, so the log still
     * reads correctly without a user lookup.
     */
    public Integer getDeleteUserId()
    {
        return deleteUserId;
    }

    public void setDeleteUserId(Integer deleteUserId)
    {
        this.deleteUserId = deleteUserId;
    }

    public String getDeleteUserName()
    {
        return deleteUserName;
    }

    public void setDeleteUserName(String deleteUserName)
    {
        this.deleteUserName = deleteUserName;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality uses only logId, so two unsaved logs, both with null ids, are equal.
        return this == o || o instanceof SecretDeleteLog && Objects.equals(logId, ((SecretDeleteLog) o).logId);
    }

    @Override
    public int hashCode()
    {
        // The hash follows equals and is 0 when logId is null.
        return Objects.hashCode(logId);
    }
}
