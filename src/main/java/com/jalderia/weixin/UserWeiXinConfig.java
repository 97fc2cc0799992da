/*
 * Keeps one WXUSERCONFIG row per user, keyed by userId, with the bound openId, nickname, avatar
 * and bind time. openId is indexed so that a user can be found from an openId, and user is joined
 * through USERID for reading without being serialized.
 */
package com.jalderia.weixin;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户的微信绑定配置：绑定的openId、微信昵称、头像和绑定时间；解除绑定时openId清为空字符串，记录保留
 */
@Entity(table = "WXUSERCONFIG", keys = "userId")
public class UserWeiXinConfig
{
    /**
     * Key column, so each user has at most one binding configuration.
     */
    private Integer userId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 微信openId，为空表示未绑定
     */
    @Index
    @ColumnDescription(type = "varchar(100)")
    private String openId;

    /**
     * 微信昵称
     */
    @ColumnDescription(type = "varchar(250)")
    private String nickName;

    /**
     * 头像地址
     */
    @ColumnDescription(type = "varchar(500)")
    private String headImg;

    /**
     * 绑定时间
     */
    private Date bindTime;

    public UserWeiXinConfig()
    {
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

    /**
     * Sets only the joined user; userId stays as it was.
     */
    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * A new object holds null here, while an unbound row holds an empty string, so a binding check
     * has to treat both as unbound.
     */
    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getHeadImg()
    {
        return headImg;
    }

    public void setHeadImg(String headImg)
    {
        this.headImg = headImg;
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
