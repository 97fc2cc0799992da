/*
 * Persistent record of one user-initialization batch: a system name, a batch name, a notification
 * template that is filled with each user's new password and sent by SMS, and its creation and
 * last-initialization times. The batch CRUD service sets createTime when a new batch is first
 * saved, and sets initTime after a run that initializes at least one user.
 */
package com.jalderia.platform.organ.userinit;

import java.util.Date;
import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

@Entity(table = "PFUSERINITBATCH", keys = "batchId")
public class UserInitBatch
{
    /**
     * Primary key, generated on save, and the only field that equals and hashCode use.
     */
    @Generatable(length = 9)
    private Integer batchId;

    @ColumnDescription(type = "varchar2(600)")
    private String systemName;

    @ColumnDescription(type = "varchar2(600)")
    private String batchName;

    @ColumnDescription(type = "varchar2(1000)")
    private String template;

    private Date createTime;

    /**
     * Null until an initialization run succeeds for at least one user; each later successful run
     * overwrites it.
     */
    private Date initTime;

    public Integer getBatchId()
    {
        return batchId;
    }

    public void setBatchId(Integer batchId)
    {
        this.batchId = batchId;
    }

    public String getSystemName()
    {
        return systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public String getBatchName()
    {
        return batchName;
    }

    public void setBatchName(String batchName)
    {
        this.batchName = batchName;
    }

    public String getTemplate()
    {
        return template;
    }

    public void setTemplate(String template)
    {
        this.template = template;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Date getInitTime()
    {
        return initTime;
    }

    public void setInitTime(Date initTime)
    {
        this.initTime = initTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof UserInitBatch))
            return false;
        UserInitBatch that = (UserInitBatch) o;
        // Equality rests on batchId alone, so two unsaved batches whose ids are both null compare
        // equal.
        return Objects.equals(batchId, that.batchId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(batchId);
    }
}
