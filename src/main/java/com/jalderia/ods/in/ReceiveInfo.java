/*
 * Adds three values to the shared document fields that identify an incoming document on the other
 * side: its id there, the receiving department as the other system names it, and the send type.
 */
package com.jalderia.ods.in;

/**
 * 从公文接口取到的一个来文，包含公文信息、正文和附件的下载地址
 */
public class ReceiveInfo extends DocumentInfo
{
    /**
     * 来文在对方系统中的id
     */
    private Long receiveId;

    /**
     * 收文部门，对方系统中的部门uuid或部门标识
     */
    private String deptId;

    /**
     * 发送类型
     */
    private String type;

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public ReceiveInfo()
    {
    }
}
