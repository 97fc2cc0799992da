/*
 * Holds one department's row of statistics: its id and name plus one value per requested item. The
 * amounts array follows the order of the requested items, and this class does not check the
 * length.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;

/**
 * 一个部门的统计数据，amounts与请求的数据项一一对应
 *
 */
public class DeptAmount implements Serializable
{
    /**
     * Fixed so serialized results stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 5130276441876122317L;

    private Integer deptId;

    private String deptName;

    /**
     * Boxed values, so a missing figure can be null rather than 0.
     */
    private Double[] amounts;

    public DeptAmount()
    {
    }

    /**
     * Leaves amounts null until it is set explicitly.
     */
    public DeptAmount(Integer deptId, String deptName)
    {
        this.deptId = deptId;
        this.deptName = deptName;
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

    public Double[] getAmounts()
    {
        return amounts;
    }

    public void setAmounts(Double[] amounts)
    {
        this.amounts = amounts;
    }
}
