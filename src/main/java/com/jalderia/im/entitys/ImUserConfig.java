/*
 * Stores one user's instant-messaging settings, currently the head image bytes, in IMUSERCONFIG.
 * The row is keyed by the user's own id, so there is at most one row per user, and the related
 * User is reached through the same USERID column.
 */
package com.jalderia.im.entitys;

import com.jalderia.platform.organ.User;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户的即时通讯配置，保存用户的头像，没有头像时使用默认头像
 */
@Entity(table = "IMUSERCONFIG", keys = "userId")
public class ImUserConfig
{
    /**
     * Both the row key and the column that joins to User, so it must equal the related user's id.
     */
    private Integer userId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 头像图片
     */
    private byte[] headImg;

    public ImUserConfig()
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

    public void setUser(User user)
    {
        this.user = user;
    }

    /**
     * Returns the stored array itself; null means the user has no image of their own.
     */
    public byte[] getHeadImg()
    {
        return headImg;
    }

    public void setHeadImg(byte[] headImg)
    {
        this.headImg = headImg;
    }
}
