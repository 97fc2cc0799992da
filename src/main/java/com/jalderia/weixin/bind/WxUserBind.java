/*
 * Stores one WXUSERBIND row per openId, pointing at a local user along with the phone checked at
 * binding and the bind time. Because openId is the key and userId is a plain column, one user can
 * have several openIds, but each openId has only one user.
 */
package com.jalderia.weixin.bind;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 微信（公众号或小程序）openId与用户的绑定关系，一个openId只绑定一个用户
 */
@Entity(table = "WXUSERBIND", keys = "openId")
public class WxUserBind
{
    @ColumnDescription(type = "varchar(100)")
    private String openId;

    /**
     * Neither a key nor an index; the user field below is joined from this same USERID column.
     */
    private Integer userId;

    /**
     * Joined user, not serialized; setting it leaves userId unchanged.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 绑定时验证的手机号码，可以为空
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    private Date bindTime;

    public WxUserBind()
    {
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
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

    public Date getBindTime()
    {
        return bindTime;
    }

    public void setBindTime(Date bindTime)
    {
        this.bindTime = bindTime;
    }
}
