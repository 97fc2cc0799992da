/*
 * Persistent delegation record: a consigner hands work in some or all modules to a consignee from
 * a start time until an optional end time, with a state. containsModules decides whether the
 * record covers a requested set of modules by matching each one against the comma-separated
 * modules column.
 */
package com.jalderia.platform.consignation;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;

/**
 * 委托设置：委托人在一段时间内把某些模块的工作委托给被委托人
 *
 */
@Entity(table = "PFCONSIGNATION", keys = "consignationId")
public class Consignation
{
    @Generatable(length = 9)
    private Integer consignationId;

    /**
     * 委托人
     */
    @Index
    private Integer consigner;

    /**
     * 被委托人
     */
    private Integer consignee;

    /**
     * Start of the period in which the delegation applies.
     */
    private Date startTime;

    /**
     * 结束时间，为空时一直有效
     */
    private Date endTime;

    /**
     * State of the delegation; queries select records by state.
     */
    private ConsignationState state;

    /**
     * 委托的模块，以逗号分隔，为空表示委托所有模块
     */
    @ColumnDescription(type = "varchar(1000)")
    private String modules;

    public Consignation()
    {
    }

    public Integer getConsignationId()
    {
        return consignationId;
    }

    public void setConsignationId(Integer consignationId)
    {
        this.consignationId = consignationId;
    }

    public Integer getConsigner()
    {
        return consigner;
    }

    public void setConsigner(Integer consigner)
    {
        this.consigner = consigner;
    }

    public Integer getConsignee()
    {
        return consignee;
    }

    public void setConsignee(Integer consignee)
    {
        this.consignee = consignee;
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

    public ConsignationState getState()
    {
        return state;
    }

    public void setState(ConsignationState state)
    {
        this.state = state;
    }

    public String getModules()
    {
        return modules;
    }

    public void setModules(String modules)
    {
        this.modules = modules;
    }

    /**
     * 是否委托了这些模块：没有设置模块时委托所有模块，否则要求委托了所有要求的模块
     *
     * @param modules 要求的模块，为空时要求委托所有模块
     * @return 委托了这些模块时返回true
     */
    public boolean containsModules(String[] modules)
    {
        // A blank modules column delegates everything, so any request, even an empty one, is
        // covered.
        if (this.modules == null || this.modules.trim().isEmpty())
            return true;

        // With specific modules stored, an empty request counts as asking for all modules, which
        // only a blank column can grant.
        if (modules == null || modules.length == 0)
            return false;

        // Spaces are removed and commas added at both ends, so "mail, doc" becomes ",mail,doc,"
        // and each module can be matched as a whole name.
        String s = "," + this.modules.replace(" ", "") + ",";
        for (String module : modules)
        {
            // Wrapping the name in commas stops partial matches: "doc" is found in ",mail,doc,"
            // but "do" is not. Every requested module must be present.
            if (!s.contains("," + module + ","))
                return false;
        }

        return true;
    }
}
