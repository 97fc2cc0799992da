/*
 * Stores one GDSGUSER row per external user id, linking it to a local user through zmUserId and
 * keeping the name, certificate and mobile number. zmUserId is indexed but is not the key, so a
 * lookup from a local user goes through the index and can match more than one row.
 */
package com.jalderia.thirdparty.digitalgd.organ;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;

/**
 * 数字广东统一身份认证的用户与本系统用户的对应关系，userId为对方的用户id，zmUserId为本系统的用户id
 */
@Entity(table = "GDSGUSER", keys = "userId")
public class GdSgUser
{
    /**
     * 对方系统的用户id
     */
    @ColumnDescription(type = "varchar(250)")
    private String userId;

    /**
     * 本系统的用户id
     */
    @Index
    private Integer zmUserId;

    /**
     * The column type caps it at 100 characters, unlike the 250 allowed for userId.
     */
    @ColumnDescription(type = "varchar(100)")
    private String userName;

    /**
     * 证件号码
     */
    @ColumnDescription(type = "varchar(50)")
    private String certificateNumber;

    /**
     * 证件类型，为IdCardType的序号加1
     */
    private Integer certificateTypeId;

    /**
     * 手机号码
     */
    @ColumnDescription(type = "varchar(50)")
    private String mobileNumber;

    public GdSgUser()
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

    public Integer getZmUserId()
    {
        return zmUserId;
    }

    public void setZmUserId(Integer zmUserId)
    {
        this.zmUserId = zmUserId;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getCertificateNumber()
    {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber)
    {
        this.certificateNumber = certificateNumber;
    }

    /**
     * Stored as ordinal plus one, so the first IdCardType (ordinal 0) is stored as 1 and the type
     * is recovered as IdCardType.values()[id - 1]; a null id has no type.
     */
    public Integer getCertificateTypeId()
    {
        return certificateTypeId;
    }

    public void setCertificateTypeId(Integer certificateTypeId)
    {
        this.certificateTypeId = certificateTypeId;
    }

    public String getMobileNumber()
    {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }
}
