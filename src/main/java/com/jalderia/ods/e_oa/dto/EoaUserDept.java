/*
 * Pairs a receiver's user id text with a department id; the user id is stored exactly as given,
 * with no prefix removed here.
 */
package com.jalderia.ods.e_oa.dto;

/**
 * iPad签批时选择的接收人及其部门
 */
public class EoaUserDept
{
    /**
     * 接收人id，可能带有“~”前缀，此时只有最后一个“~”后面的部分为人员id
     */
    private String userId;

    /**
     * 接收人部门id
     */
    private Integer deptId;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }
}
