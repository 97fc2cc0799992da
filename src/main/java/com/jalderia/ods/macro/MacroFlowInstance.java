/*
 * Persistent record, in ODMACROINSTANCE and keyed by instanceId, of one run of a multi-department
 * macro business. Plain id columns (businessId, deptId, startInstanceId) sit beside @NotSerialized
 * object fields. Two of those objects are loaded through @ToOne on the id columns: dept and
 * startInstance. The nodes list is mapped one-to-many, while business carries no mapping
 * annotation. The two summary maps are stored as JSON in clob columns. Apart from plain accessors,
 * getUsedDay derives an elapsed day count from startTime and endTime.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Json;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 多部门并行办件的实例：业务、公文、各部门节点和汇总的数据
 */
@Entity(table = "ODMACROINSTANCE", keys = "instanceId")
public class MacroFlowInstance
{
    /**
     * 与流程引擎的实例共用ID
     */
    private Long instanceId;

    /**
     * Id of the MacroBusiness of this instance; the business field holds the matching object, has
     * no mapping annotation here and is kept out of serialization.
     */
    private Integer businessId;

    @NotSerialized
    private MacroBusiness business;

    private String businessTag;

    private String title;

    private Integer deptId;

    @ToOne("DEPTID")
    @NotSerialized
    private Dept dept;

    /**
     * 区域部门，为业务部门的上两级部门
     */
    private Integer areaDeptId;

    private MacroFlowInstanceState state;

    private Date startTime;

    /**
     * Null while the instance is open, in which case getUsedDay measures up to the current time.
     */
    private Date endTime;

    private Long documentId;

    /**
     * 发起部门的公文流程实例
     */
    private Long startInstanceId;

    @ToOne("STARTINSTANCEID")
    @NotSerialized
    private OdFlowInstance startInstance;

    /**
     * The department nodes of this instance, mapped one-to-many and not serialized with it.
     */
    @OneToMany
    @NotSerialized
    private List<MacroNode> nodes;

    /**
     * 节点配置的dataItem汇总的数据
     */
    @Json
    @ColumnDescription(type = "clob")
    private Map<String, String> datas;

    /**
     * 节点配置的showItem汇总的数据
     */
    @Json
    @ColumnDescription(type = "clob")
    private Map<String, String> showDatas;

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public MacroBusiness getBusiness()
    {
        return business;
    }

    public void setBusiness(MacroBusiness business)
    {
        this.business = business;
    }

    public String getBusinessTag()
    {
        return businessTag;
    }

    public void setBusinessTag(String businessTag)
    {
        this.businessTag = businessTag;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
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

    public Integer getAreaDeptId()
    {
        return areaDeptId;
    }

    public void setAreaDeptId(Integer areaDeptId)
    {
        this.areaDeptId = areaDeptId;
    }

    public MacroFlowInstanceState getState()
    {
        return state;
    }

    public void setState(MacroFlowInstanceState state)
    {
        this.state = state;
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

    /**
     * The days the instance took (or has taken, while open), counting the day it started.
     */
    public Integer getUsedDay()
    {
        // Without a start time there is nothing to measure from, so null is returned instead of a
        // count.
        if (startTime == null)
            return null;
        // An open instance, with no endTime, is measured up to now.
        long end = endTime == null ? System.currentTimeMillis() : endTime.getTime();
        // Elapsed milliseconds are divided into whole days, truncated, and one is added so the
        // start day counts. Example: a start at 10:00 and an end at 09:00 two days later is 47
        // hours, which is 1 full day, giving 2. A start at 23:00 and an end at 01:00 the next day
        // gives 1, since whole elapsed days are counted rather than calendar dates.
        return (int) ((end - startTime.getTime()) / (24 * 3600 * 1000L)) + 1;
    }

    public Long getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(Long documentId)
    {
        this.documentId = documentId;
    }

    public Long getStartInstanceId()
    {
        return startInstanceId;
    }

    public void setStartInstanceId(Long startInstanceId)
    {
        this.startInstanceId = startInstanceId;
    }

    public OdFlowInstance getStartInstance()
    {
        return startInstance;
    }

    public void setStartInstance(OdFlowInstance startInstance)
    {
        this.startInstance = startInstance;
    }

    public List<MacroNode> getNodes()
    {
        return nodes;
    }

    public void setNodes(List<MacroNode> nodes)
    {
        this.nodes = nodes;
    }

    public Map<String, String> getDatas()
    {
        return datas;
    }

    public void setDatas(Map<String, String> datas)
    {
        this.datas = datas;
    }

    public Map<String, String> getShowDatas()
    {
        return showDatas;
    }

    public void setShowDatas(Map<String, String> showDatas)
    {
        this.showDatas = showDatas;
    }
}
