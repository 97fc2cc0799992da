/*
 * Stores one signature image per user in PFUSERSIGN, keyed by userId, together with when it was
 * last updated. The raw bytes are excluded from serialization on both the field and the getter, so
 * serialized copies carry only the user id and the time.
 */
package com.jalderia.platform.sign;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;

/**
 * 用户的签名图片，每个用户一个
 *
 */
@Entity(table = "PFUSERSIGN", keys = "userId")
public class UserSign
{
    /**
     * Primary key, so saving a second signature for the same user replaces that user's row rather
     * than adding another.
     */
    private Integer userId;

    /**
     * 签名图片的内容
     */
    @NotSerialized
    private byte[] sign;

    private Date updateTime;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Marked here as well as on the field, so bean-style serialization through the getter also
     * skips the image bytes.
     */
    @NotSerialized
    public byte[] getSign()
    {
        return sign;
    }

    public void setSign(byte[] sign)
    {
        this.sign = sign;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
