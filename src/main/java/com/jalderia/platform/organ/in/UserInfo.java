/*
 * Carries one user as exchanged through the organization interface, pairing the interface-side
 * uuid with the local id in innerId. Department membership arrives in two parallel comma-separated
 * strings, userDeptId and orderId, matched by position: "a,b" with "3,7" means sort order 3 in
 * department a and 7 in department b. The depts list offers the same membership as UserDeptInfo
 * objects, but nothing in this class keeps it in step with the two strings, so whoever fills one
 * must fill or ignore the other on purpose. Every other property is a plain value with no
 * validation or defaulting.
 */
package com.jalderia.platform.organ.in;

import java.util.List;

/**
 * 机构接口中传递的一个用户，userId是用户的uuid，userDeptId和orderId是用逗号隔开的
 * 部门uuid和对应的排序号
 */
public class UserInfo
{
    /**
     * 用户的uuid
     */
    private String userId;

    /**
     * 本系统中的用户id
     */
    private Integer innerId;

    /**
     * Display name, stored as given.
     */
    private String userName;

    /**
     * Account name, kept without trimming or case change, so comparisons elsewhere see exactly
     * what the interface sent.
     */
    private String loginName;

    /**
     * Phone numbers are text, so separators and leading zeros survive unchanged.
     */
    private String phone;

    private String officePhone;

    /**
     * 证件类型的序号
     */
    private Integer idCardType;

    /**
     * Interpreted together with idCardType; this class never checks the number against its type.
     */
    private String idCardNo;

    /**
     * 性别的名称，male或female
     */
    private String sex;

    /**
     * Free-text job title; no lookup against a list of duties happens here.
     */
    private String duty;

    /**
     * Staff number kept as text.
     */
    private String workno;

    /**
     * Kept exactly as received; nothing here interprets or checks it.
     */
    private String sourceId;

    /**
     * 0为正常，其他为注销
     */
    private Byte state;

    /**
     * 所属部门的uuid，用逗号隔开
     */
    private String userDeptId;

    /**
     * 在各部门中的排序号，用逗号隔开
     */
    private String orderId;

    /**
     * Starts null rather than empty, so callers must null-check before iterating; the setter keeps
     * the caller's list reference as it is.
     */
    private List<UserDeptInfo> depts;

    /**
     * All fields start null, including state, so null and 0 can both reach code that reads this
     * bean.
     */
    public UserInfo()
    {
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public Integer getInnerId()
    {
        return innerId;
    }

    public void setInnerId(Integer innerId)
    {
        this.innerId = innerId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getOfficePhone()
    {
        return officePhone;
    }

    public void setOfficePhone(String officePhone)
    {
        this.officePhone = officePhone;
    }

    public Integer getIdCardType()
    {
        return idCardType;
    }

    public void setIdCardType(Integer idCardType)
    {
        this.idCardType = idCardType;
    }

    public String getIdCardNo()
    {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo)
    {
        this.idCardNo = idCardNo;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getDuty()
    {
        return duty;
    }

    public void setDuty(String duty)
    {
        this.duty = duty;
    }

    public String getWorkno()
    {
        return workno;
    }

    public void setWorkno(String workno)
    {
        this.workno = workno;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }

    public Byte getState()
    {
        return state;
    }

    public void setState(Byte state)
    {
        this.state = state;
    }

    public String getUserDeptId()
    {
        return userDeptId;
    }

    public void setUserDeptId(String userDeptId)
    {
        this.userDeptId = userDeptId;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public List<UserDeptInfo> getDepts()
    {
        return depts;
    }

    public void setDepts(List<UserDeptInfo> depts)
    {
        this.depts = depts;
    }
}
