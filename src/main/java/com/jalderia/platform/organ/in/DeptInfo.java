/*
 * Carries one department as it is exchanged through the organization interface, pairing the
 * interface-side identifiers with the local department id held in innerId. It is a plain mutable
 * bean: the no-argument constructor leaves every field null, and each getter returns exactly what
 * the matching setter stored, with no validation, trimming or defaulting. The hierarchy is
 * expressed only by parentDeptId naming another record's deptId, so a tree has to be rebuilt by
 * matching those strings.
 */
package com.jalderia.platform.organ.in;

/**
 * 机构接口中传递的一个机构，deptId和parentDeptId是机构的uuid，innerId是本系统中的部门id
 */
public class DeptInfo
{
    /**
     * 机构的uuid
     */
    private String deptId;

    /**
     * 本系统中的部门id
     */
    private Integer innerId;

    /**
     * Free text with no length or emptiness check in this class.
     */
    private String deptName;

    /**
     * A wrapper Byte rather than a primitive, so a level that was not supplied stays null instead
     * of silently becoming 0.
     */
    private Byte deptLevel;

    /**
     * 上级机构的uuid
     */
    private String parentDeptId;

    /**
     * Integer wrapper, so a missing sort position is null rather than 0; anything that sorts on it
     * has to decide where null entries go.
     */
    private Integer orderId;

    /**
     * 0为正常，其他为注销
     */
    private Byte state;

    /**
     * Kept exactly as received; nothing here interprets or checks it.
     */
    private String sourceId;

    /**
     * This and the following code fields are stored as text with no format check, so whatever the
     * interface sends is kept unchanged, including leading zeros.
     */
    private String deptCode;

    private String divisionCode;

    private String orgCode;

    private String shortCode;

    private String unifiedSocialCode;

    /**
     * All fields start null, so code reading a partly filled instance must tolerate null in every
     * property, including state and innerId.
     */
    public DeptInfo()
    {
    }

    public String getDeptId()
    {
        return deptId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public Integer getInnerId()
    {
        return innerId;
    }

    public void setInnerId(Integer innerId)
    {
        this.innerId = innerId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    public Byte getDeptLevel()
    {
        return deptLevel;
    }

    public void setDeptLevel(Byte deptLevel)
    {
        this.deptLevel = deptLevel;
    }

    public String getParentDeptId()
    {
        return parentDeptId;
    }

    public void setParentDeptId(String parentDeptId)
    {
        this.parentDeptId = parentDeptId;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public Byte getState()
    {
        return state;
    }

    public void setState(Byte state)
    {
        this.state = state;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public String getDeptCode()
    {
        return deptCode;
    }

    public void setDeptCode(String deptCode)
    {
        this.deptCode = deptCode;
    }

    public String getDivisionCode()
    {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode)
    {
        this.divisionCode = divisionCode;
    }

    public String getOrgCode()
    {
        return orgCode;
    }

    public void setOrgCode(String orgCode)
    {
        this.orgCode = orgCode;
    }

    public String getShortCode()
    {
        return shortCode;
    }

    public void setShortCode(String shortCode)
    {
        this.shortCode = shortCode;
    }

    public String getUnifiedSocialCode()
    {
        return unifiedSocialCode;
    }

    public void setUnifiedSocialCode(String unifiedSocialCode)
    {
        this.unifiedSocialCode = unifiedSocialCode;
    }
}
