/*
 * A mobile office account. It ties a platform user to a phone number and to the mobile apps opened
 * for that user. The apps are linked through the MOUSERAPP many-to-many table, and both the user
 * and the app list are left out of serialized output.
 */
package com.jalderia.mo;

import com.jalderia.platform.organ.User;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 移动用户：开通了移动办公的用户、手机号码和开通的应用
 */
@Entity(table = "MOUSER", keys = "moUserId")
public class MoUser
{
    /**
     * The key is generated on save.
     */
    @Generatable(length = 9)
    private Integer moUserId;

    /**
     * Indexed so that the mobile account of a platform user can be found by user id; the User
     * object is loaded through the USERID column.
     */
    @Index
    private Integer userId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 手机号码
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 开通的应用
     */
    @NotSerialized
    @ManyToMany(table = "MOUSERAPP")
    private List<MobileApp> appList;

    public MoUser()
    {
    }

    public Integer getMoUserId()
    {
        return moUserId;
    }

    public void setMoUserId(Integer moUserId)
    {
        this.moUserId = moUserId;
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

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public List<MobileApp> getAppList()
    {
        return appList;
    }

    public void setAppList(List<MobileApp> appList)
    {
        this.appList = appList;
    }
}
