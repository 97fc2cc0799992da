/*
 * Configures a business ledger: one record ties a business to the department and user who set it
 * up. The ledger's detail rows name the form controls to export. The business and creator are
 * linked entities loaded through their id columns and left out of serialization. Equality goes by
 * ledgerId, and the text shown in dropdowns is the business name.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 业务台账配置，一个业务（事务）对应一个台账，台账明细为要导出的表单控件
 */
@Entity(table = "OABUSINESSLEDGER", keys = "ledgerId")
public class OaBusinessLedger
{
    /**
     * Generated primary key of up to 9 digits. Export records point to it through their ledgerId.
     */
    @Generatable(length = 9)
    private Integer ledgerId;

    /**
     * 业务id
     */
    @ColumnDescription(type = "number(9)")
    private Integer businessId;

    /**
     * Loaded from businessId. It may be absent, so toString falls back on the id.
     */
    @ToOne("BUSINESSID")
    @NotSerialized
    private BusinessModel business;

    /**
     * 所属部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 创建人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creator;

    /**
     * Creator loaded through the CREATOR column and not sent to clients.
     */
    @ToOne("CREATOR")
    @NotSerialized
    private User createUser;

    /**
     * 创建时间
     */
    private Date createTime;

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public BusinessModel getBusiness()
    {
        return business;
    }

    public void setBusiness(BusinessModel business)
    {
        this.business = business;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public User getCreateUser()
    {
        return createUser;
    }

    public void setCreateUser(User createUser)
    {
        this.createUser = createUser;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and the hash both rest only on ledgerId.
        return this == o || o instanceof OaBusinessLedger && Objects.equals(ledgerId, ((OaBusinessLedger) o).ledgerId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(ledgerId);
    }

    /**
     * 下拉框中显示业务名称
     */
    @Override
    public String toString()
    {
        // With business 12 not loaded this shows "12", and with a null businessId it shows "null".
        return business == null ? String.valueOf(businessId) : business.getBusinessName();
    }
}
