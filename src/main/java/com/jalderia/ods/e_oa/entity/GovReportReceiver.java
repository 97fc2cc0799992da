/*
 * Links one receiver to one report: govId and userId together form the key, so each pair is stored
 * once and a report has one row per receiver.
 */
package com.jalderia.ods.e_oa.entity;

import net.cyan.thunwind.annotation.Entity;

/**
 * 简报公文的接收人，每份简报每个接收人一条记录
 */
@Entity(table = "ODGOVREPORTRECEIVER", keys = {"govId", "userId"})
public class GovReportReceiver
{
    /**
     * 简报id
     */
    private Integer govId;

    /**
     * 接收人id
     */
    private Integer userId;

    public Integer getGovId()
    {
        return govId;
    }

    public void setGovId(Integer govId)
    {
        this.govId = govId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
}
