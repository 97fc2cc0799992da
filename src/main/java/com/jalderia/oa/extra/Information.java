/*
 * A unit's registration entry, holding the unit name, contact person and phone. Both are typed in
 * as text and kept apart from the registrant's user and department links. The registrant's user
 * and unit are stored as ids, with the User and Dept objects loaded through USERID and DEPTID and
 * left out of serialized output. The entry records when it was created and when it was last
 * changed.
 */
package com.jalderia.oa.extra;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 单位登记信息：单位名称、联系人和联系电话，每个登记人一条
 */
@Entity(table = "OAINFORMATION", keys = "informationId")
public class Information
{
    /**
     * The key is generated on save.
     */
    @Generatable(length = 9)
    private Integer informationId;

    /**
     * 单位名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String deptName;

    /**
     * 联系人
     */
    @ColumnDescription(type = "varchar(100)")
    private String userName;

    /**
     * 联系电话
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 登记人
     */
    private Integer userId;

    /**
     * The registrant's User, loaded through the USERID column and not serialized.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 登记人所属单位
     */
    private Integer deptId;

    /**
     * The registrant's unit, loaded through the DEPTID column and not serialized. It is separate
     * from the typed-in deptName.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 录入时间
     */
    private Date creatTime;

    /**
     * 修改时间
     */
    private Date updateTime;

    public Integer getInformationId()
    {
        return informationId;
    }

    public void setInformationId(Integer informationId)
    {
        this.informationId = informationId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }

    /**
     * The contact person's name as typed, not the registrant's login.
     */
    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    /**
     * The creation time; its property name is creatTime as spelled here.
     */
    public Date getCreatTime()
    {
        return creatTime;
    }

    public void setCreatTime(Date creatTime)
    {
        this.creatTime = creatTime;
    }

    /**
     * The time of the last change, kept apart from the creation time.
     */
    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
