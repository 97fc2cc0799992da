/*
 * Holds one department membership of a user who serves in several departments: the department and
 * its owning bureau by uuid and name, the department's full path name, and the order number of the
 * position. It only stores values through getters and setters.
 */
package com.jalderia.platform.organ.in;

/**
 * 一个用户兼任多个部门的用户兼职信息
 *
 */
public class UserDeptInfo
{
    /** 部门uuid */
    private String deptId;

    /** 所属单位uuid */
    private String bureauId;

    /** 部门名称 */
    private String deptName;

    /** 所属单位名称 */
    private String bureauName;

    /** 全路径的部门名称 */
    private String allDeptName;

    /** 主岗位顺序号 */
    private Integer orderId;

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getBureauId()
    {
        return bureauId;
    }

    public void setBureauId(String bureauId)
    {
        this.bureauId = bureauId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public String getBureauName()
    {
        return bureauName;
    }

    public void setBureauName(String bureauName)
    {
        this.bureauName = bureauName;
    }

    public String getAllDeptName()
    {
        return allDeptName;
    }

    public void setAllDeptName(String allDeptName)
    {
        this.allDeptName = allDeptName;
    }

    /**
     * A boxed Integer, so null stands for no order number.
     */
    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
