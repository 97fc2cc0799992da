/*
 * Holds one row of document counts for a department, or the running totals across rows, as seven
 * Integer counters plus a department name. The constructor sets every counter to 0, so callers can
 * add with getAll() + all without unboxing a null.
 */
package com.jalderia.ods.stat;

/**
 * 符合公文信息
 */

public class DeptStatBean
{
    /**
     * 总数
     */
    private Integer all;
    /**
     * 未接收
     */
    private Integer noAccepted;
    /**
     * 撤回
     */
    private Integer withDraw;
    /**
     * 退回
     */
    private Integer back;
    /**
     * 收文
     */
    private Integer received;
    /**
     * 阅办
     */
    private Integer receopt;
    /**
     * 归档
     */
    private Integer collect;
    /**
     * 机构
     */
    private String DeptName;

    /**
     * Leaves DeptName null; only the counters start at zero.
     */
    public DeptStatBean()
    {
        this.all = 0;
        this.withDraw = 0;
        this.noAccepted = 0;
        this.back = 0;
        this.received = 0;
        this.receopt = 0;
        this.collect = 0;
    }

    public Integer getNoAccepted()
    {
        return noAccepted;
    }

    public void setNoAccepted(Integer noAccepted)
    {
        this.noAccepted = noAccepted;
    }

    public Integer getAll()
    {
        return all;
    }

    public void setAll(Integer all)
    {
        this.all = all;
    }

    public Integer getWithDraw()
    {
        return withDraw;
    }

    public void setWithDraw(Integer withDraw)
    {
        this.withDraw = withDraw;
    }

    public Integer getBack()
    {
        return back;
    }

    public void setBack(Integer back)
    {
        this.back = back;
    }

    public Integer getReceived()
    {
        return received;
    }

    public void setReceived(Integer received)
    {
        this.received = received;
    }

    public Integer getReceopt()
    {
        return receopt;
    }

    public void setReceopt(Integer receopt)
    {
        this.receopt = receopt;
    }

    public Integer getCollect()
    {
        return collect;
    }

    public void setCollect(Integer collect)
    {
        this.collect = collect;
    }

    public String getDeptName()
    {
        return DeptName;
    }

    /**
     * Stores into the capitalised DeptName field; getDeptName and setDeptName are its only
     * accessors in this class.
     */
    public void setDeptName(String deptName)
    {
        DeptName = deptName;
    }
}
