/*
 * Persistent definition of one business of a unit: its names, type, category, matching tag, kind,
 * the flow and form it uses, its state and its display order. Type and category are held as
 * related objects, and the category is also kept as a raw sortId and left out of serialization.
 * Flow and form are plain ids.
 */
package com.jalderia.ods.business;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 业务：一个单位的收文、发文等业务的流程、表单和标记
 */
@Entity(table = "ODBUSINESS", keys = "businessId")
public class BusinessModel
{
    /**
     * Generated integer key.
     */
    @Generatable
    private Integer businessId;

    private String businessName;

    private String simpleName;

    /**
     * Owning unit; BusinessDao filters by a set of these ids and sorts by them first.
     */
    private Integer deptId;

    /**
     * Loaded through the BUSINESSTYPE column; BusinessDao matches on this object's type code.
     */
    @ToOne("BUSINESSTYPE")
    private BusinessType type;

    private Integer sortId;

    /**
     * Loaded through the same SORTID column that sortId maps to; setSort does not update sortId.
     */
    @ToOne("SORTID")
    @NotSerialized
    private BusinessSort sort;

    /**
     * 业务标记，用于匹配收到的公文
     */
    private String businessTag;

    /**
     * 收发文的业务或流程业务
     */
    private BusinessTag tag;

    /**
     * Held as ids only; no related flow or form object is loaded here.
     */
    private Integer flowId;

    private Integer formId;

    /**
     * Only rows whose state is 1 pass BusinessDao's query.
     */
    private BusinessState state;

    /**
     * Orders businesses within one unit in BusinessDao's listing.
     */
    private Integer orderId;

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    public String getSimpleName()
    {
        return simpleName;
    }

    public void setSimpleName(String simpleName)
    {
        this.simpleName = simpleName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public BusinessType getType()
    {
        return type;
    }

    public void setType(BusinessType type)
    {
        this.type = type;
    }

    public Integer getSortId()
    {
        return sortId;
    }

    public void setSortId(Integer sortId)
    {
        this.sortId = sortId;
    }

    public BusinessSort getSort()
    {
        return sort;
    }

    public void setSort(BusinessSort sort)
    {
        this.sort = sort;
    }

    public String getBusinessTag()
    {
        return businessTag;
    }

    public void setBusinessTag(String businessTag)
    {
        this.businessTag = businessTag;
    }

    public BusinessTag getTag()
    {
        return tag;
    }

    public void setTag(BusinessTag tag)
    {
        this.tag = tag;
    }

    public Integer getFlowId()
    {
        return flowId;
    }

    public void setFlowId(Integer flowId)
    {
        this.flowId = flowId;
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public BusinessState getState()
    {
        return state;
    }

    public void setState(BusinessState state)
    {
        this.state = state;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }
}
