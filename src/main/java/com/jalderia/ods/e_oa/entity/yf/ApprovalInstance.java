/*
 * Persistent sign-off record for one approval, keyed by a generated 12-digit instanceId. It holds
 * who signed and when, a link to another instance through targetInstanceId, two counters, and how
 * the approval ended. The entity is a plain bean, so callers set every value.
 */
package com.jalderia.ods.e_oa.entity.yf;

import java.sql.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 签批稿定制实体
 */
@Entity(table = "ODAPPINSTANCE", keys = "instanceId")
public class ApprovalInstance {

    //主键id
    @Generatable(length = 12)
    private Long instanceId;

    /**
     * Declared as NUMBER(12), the same width as the generated instanceId, so any instance id fits
     * here.
     */
    @ColumnDescription(type = "NUMBER(12)")
    private Long targetInstanceId;

    /**
     * 签批人
     */
    private Integer userId;

    //签批时间
    private Date approvalTime;

    /**
     * The default of 0 applies only to the table column. The Java field stays null until it is set
     * or loaded, so check both counters for null before unboxing them.
     */
    @ColumnDescription(type = "NUMBER(6)", defaultValue = "0")
    private Integer leaderCount;

    @ColumnDescription(type = "NUMBER(6)", defaultValue = "0")
    private Integer approvalCount;

    @ColumnDescription(type = "NUMBER(3)", defaultValue = "0")
    private ApprovalEndType endType;

    public ApprovalEndType getEndType() {
        return endType;
    }

    public void setEndType(ApprovalEndType endType) {
        this.endType = endType;
    }

    public Integer getLeaderCount() {
        return leaderCount;
    }

    public void setLeaderCount(Integer leaderCount) {
        this.leaderCount = leaderCount;
    }

    public Integer getApprovalCount() {
        return approvalCount;
    }

    public void setApprovalCount(Integer approvalCount) {
        this.approvalCount = approvalCount;
    }

    public Long getTargetInstanceId() {
        return targetInstanceId;
    }

    public void setTargetInstanceId(Long targetInstanceId) {
        this.targetInstanceId = targetInstanceId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Date getApprovalTime() {
        return approvalTime;
    }

    public void setApprovalTime(Date approvalTime) {
        this.approvalTime = approvalTime;
    }
}
