/*
 * Persisted record of one batch run, stored in ODBATCHRECEIVELOG under a generated logId. It holds
 * the creator and department IDs, the creation time, the end-date range of the run, its state and
 * a delete flag. It also has two one-to-many child lists, one for updated records and one for
 * withdrawn records. Validation requires both end dates, with the lower date not after the upper
 * and neither after sysdate. equals and hashCode depend only on logId.
 */
package com.jalderia.ods.batchreceive.entity;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.LargerEqual;
import net.cyan.commons.validate.annotation.LessEqual;
import net.cyan.commons.validate.annotation.MaxVal;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.OneToMany;

@Entity(table = "ODBATCHRECEIVELOG", keys = "logId")
public class BatchReceiveLog
{
    @Generatable(length = 12)
    private Long logId;

    private Integer userId;

    @NotSerialized
    private User user;

    @Index
    private Integer deptId;

    @NotSerialized
    private com.jalderia.platform.organ.Dept dept;

    //创建时间
    private Date logTime;

    //起始办结时间
    @Require
    @LessEqual("endDateUpper")
    @MaxVal("sysdate")
    private java.sql.Date endDateLower;

    //结束办结时间
    @Require
    @LargerEqual("endDateLower")
    @MaxVal("sysdate")
    private java.sql.Date endDateUpper;

    /**
     * Filled by BatchReceiveService.updateReceiveAndLog with one entry per updated record: its
     * receiveId and the ordinal of its prior state.
     */
    @OneToMany
    private List<BatchReceiveLogReceiveBase> receives;

    private BatchReceiveLogState state;

    /**
     * 0 keeps the log visible in the list; BatchReceiveLogDao.deleteBatchReceiveLog sets it to 1.
     * Stored as number(1), default 0.
     */
    @ColumnDescription(type = "number(1)",defaultValue = "0")
    private Integer deleteTab;

    /**
     * Stored with a default of 0 when no value is given.
     */
    @ColumnDescription(defaultValue = "0")
    private Boolean cancelReceive;

    /**
     * One entry per withdrawn record; the list page shows its size as the withdrawal count.
     */
    @OneToMany
    private List<BatchWithdrawReceiveLog> withdrawReceives;


    public Long getLogId()
    {
        return logId;
    }

    public void setLogId(Long logId)
    {
        this.logId = logId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Date getLogTime()
    {
        return logTime;
    }

    public void setLogTime(Date logTime)
    {
        this.logTime = logTime;
    }

    public java.sql.Date getEndDateLower()
    {
        return endDateLower;
    }

    public void setEndDateLower(java.sql.Date endDateLower)
    {
        this.endDateLower = endDateLower;
    }

    public java.sql.Date getEndDateUpper()
    {
        return endDateUpper;
    }

    public void setEndDateUpper(java.sql.Date endDateUpper)
    {
        this.endDateUpper = endDateUpper;
    }

    public List<BatchReceiveLogReceiveBase> getReceives()
    {
        return receives;
    }

    public void setReceives(List<BatchReceiveLogReceiveBase> receives)
    {
        this.receives = receives;
    }

    public BatchReceiveLogState getState()
    {
        return state;
    }

    public void setState(BatchReceiveLogState state)
    {
        this.state = state;
    }

    public Integer getDeleteTab()
    {
        return deleteTab;
    }

    public void setDeleteTab(Integer deleteTab)
    {
        this.deleteTab = deleteTab;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Boolean getCancelReceive()
    {
        return cancelReceive;
    }

    public void setCancelReceive(Boolean cancelReceive)
    {
        this.cancelReceive = cancelReceive;
    }

    public List<BatchWithdrawReceiveLog> getWithdrawReceives()
    {
        return withdrawReceives;
    }

    public void setWithdrawReceives(List<BatchWithdrawReceiveLog> withdrawReceives)
    {
        this.withdrawReceives = withdrawReceives;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof BatchReceiveLog)) return false;
        BatchReceiveLog that = (BatchReceiveLog) o;
        // Identity rests on logId alone, so a log must have its logId set before it is compared
        // with another instance or hashed; a null logId makes these calls throw
        // NullPointerException.
        return logId.equals(that.logId);
    }

    @Override
    public int hashCode()
    {
        return logId.hashCode();
    }
}
