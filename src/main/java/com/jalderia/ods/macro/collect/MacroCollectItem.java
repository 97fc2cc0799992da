/*
 * One department's line in a consultation view: the receive record and department it concerns,
 * start and end times, the reply opinion, a url, and the adoption value with its remark. The
 * adoption and remark fields have the same types as those stored per receive record in
 * MacroCollectAdopt.
 */
package com.jalderia.ods.macro.collect;

import java.util.Date;

/**
 * 征求意见中一个部门的反馈
 */
public class MacroCollectItem
{
    /**
     * Id of the receive record; the same id is part of the MacroCollectAdopt key and, as text,
     * keys the maps of MacroCollectForm.
     */
    private Long receiveId;

    private Integer deptId;

    private String deptName;

    private Date startTime;

    private Date endTime;

    private String opinion;

    private String url;

    /**
     * Same Integer type as MacroCollectAdopt.adoption, so the value copies across without
     * conversion.
     */
    private Integer adoption;

    private String remark;

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Date endTime)
    {
        this.endTime = endTime;
    }

    public String getOpinion()
    {
        return opinion;
    }

    public void setOpinion(String opinion)
    {
        this.opinion = opinion;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Integer getAdoption()
    {
        return adoption;
    }

    public void setAdoption(Integer adoption)
    {
        this.adoption = adoption;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
