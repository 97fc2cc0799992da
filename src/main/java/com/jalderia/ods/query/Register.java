/*
 * Persistent document register entry in ODREGISTER, keyed by a generated registerId. It records
 * the incoming document's details, the handling office, the registrant, a state code, timestamps
 * and an optional related flow instance. receiveDate uses the imported java.sql.Date, while
 * registerTime and updateTime are declared as java.util.Date. equals and hashCode use registerId
 * alone.
 */
package com.jalderia.ods.query;

import java.sql.Date;
import java.util.Objects;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 公文登记，登文编号由4位年度、1位类型和6位流水号组成
 */
@Entity(table = "ODREGISTER", keys = "registerId")
public class Register
{
    /**
     * Generated key of length 13, held in a Long.
     */
    @Generatable(length = 13)
    private Long registerId;

    /**
     * 登文编号
     */
    @ColumnDescription(type = "varchar(50)")
    private String number;

    /**
     * 公文标题
     */
    @ColumnDescription(type = "varchar(800)")
    private String title;

    /**
     * 来文时间
     */
    private Date receiveDate;

    /**
     * 来文单位
     */
    @ColumnDescription(type = "varchar(250)")
    private String receiveDeptName;

    /**
     * 来文字号
     */
    @ColumnDescription(type = "varchar(250)")
    private String receiveWord;

    /**
     * 类型，1为发文，2为办文
     */
    private Integer type;

    /**
     * 办理科室
     */
    @ColumnDescription(type = "varchar(250)")
    private String dealDeptName;

    /**
     * 备注
     */
    @ColumnDescription(type = "varchar(4000)")
    private String remark;

    /**
     * 登记人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creator;

    /**
     * 登记人姓名
     */
    @ColumnDescription(type = "varchar(100)")
    private String creatorName;

    /**
     * 登记时间
     */
    private java.util.Date registerTime;

    /**
     * 状态，0为草稿，1为已登记
     */
    private Integer state;

    /**
     * 最后修改时间
     */
    private java.util.Date updateTime;

    /**
     * 相关的流程实例
     */
    private Long instanceId;

    public Long getRegisterId()
    {
        return registerId;
    }

    public void setRegisterId(Long registerId)
    {
        this.registerId = registerId;
    }

    /**
     * With 4 year digits, 1 type digit and 6 serial digits, the number is 11 characters long, well
     * inside its varchar(50) column.
     */
    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Returns java.sql.Date from the import, unlike getRegisterTime and getUpdateTime, which
     * return java.util.Date.
     */
    public Date getReceiveDate()
    {
        return receiveDate;
    }

    public void setReceiveDate(Date receiveDate)
    {
        this.receiveDate = receiveDate;
    }

    public String getReceiveDeptName()
    {
        return receiveDeptName;
    }

    public void setReceiveDeptName(String receiveDeptName)
    {
        this.receiveDeptName = receiveDeptName;
    }

    public String getReceiveWord()
    {
        return receiveWord;
    }

    public void setReceiveWord(String receiveWord)
    {
        this.receiveWord = receiveWord;
    }

    /**
     * Integer code, 1 or 2 per the field comment; nothing here rejects other values.
     */
    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getDealDeptName()
    {
        return dealDeptName;
    }

    public void setDealDeptName(String dealDeptName)
    {
        this.dealDeptName = dealDeptName;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }

    public java.util.Date getRegisterTime()
    {
        return registerTime;
    }

    public void setRegisterTime(java.util.Date registerTime)
    {
        this.registerTime = registerTime;
    }

    /**
     * State code 0 or 1 per the field comment; the setter accepts any Integer.
     */
    public Integer getState()
    {
        return state;
    }

    public void setState(Integer state)
    {
        this.state = state;
    }

    public java.util.Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(java.util.Date updateTime)
    {
        this.updateTime = updateTime;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equal when registerIds are equal; two unsaved entries with null ids also compare equal.
        return this == o || o instanceof Register && Objects.equals(registerId, ((Register) o).registerId);
    }

    @Override
    public int hashCode()
    {
        // Hashes registerId only, consistent with equals; null gives 0.
        return Objects.hashCode(registerId);
    }
}
