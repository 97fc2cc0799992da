/*
 * Persistent record of how an approval instance was ended, mapped to table ODAPPENDRECORD. The
 * instance id and the end type together form the key, so one instance can hold one row per end
 * type. The approvalInstance field can carry the loaded instance alongside its id.
 */
package com.jalderia.ods.e_oa.entity.yf;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

@Entity(table = "ODAPPENDRECORD", keys = {"instanceId","approvalEndType"})
public class ApprovalEndRecord {

    @ColumnDescription(type = "number(12)")
    private Long instanceId;

    private ApprovalInstance approvalInstance;

    private ApprovalEndType approvalEndType;

    public ApprovalInstance getApprovalInstance() {
        return approvalInstance;
    }

    public void setApprovalInstance(ApprovalInstance approvalInstance) {
        this.approvalInstance = approvalInstance;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(Long instanceId) {
        this.instanceId = instanceId;
    }

    public ApprovalEndType getApprovalEndType() {
        return approvalEndType;
    }

    public void setApprovalEndType(ApprovalEndType approvalEndType) {
        this.approvalEndType = approvalEndType;
    }
}
