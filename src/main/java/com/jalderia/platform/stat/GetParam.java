/*
 * Adds the target of a single lookup to the common statistics parameters. Exactly one of deptId,
 * areaId or areaCode is supposed to be given, but nothing in this class checks that only one is
 * set.
 */
package com.jalderia.platform.stat;

/**
 * @see StatService#getData 取一个部门或一个地区的统计数据的参数，部门、地区id、地区编码三选一
 *
 */
public class GetParam extends StatParam
{
    private static final long serialVersionUID = 3349127709645186219L;

    /**
     * Used when statistics for one department are wanted.
     */
    private Integer deptId;

    /**
     * Used when statistics for one area are wanted by id instead of by code.
     */
    private Integer areaId;

    /**
     * 地区编码，可以带_和%作为模式匹配
     */
    private String areaCode;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getAreaId()
    {
        return areaId;
    }

    public void setAreaId(Integer areaId)
    {
        this.areaId = areaId;
    }

    public String getAreaCode()
    {
        return areaCode;
    }

    public void setAreaCode(String areaCode)
    {
        this.areaCode = areaCode;
    }
}
