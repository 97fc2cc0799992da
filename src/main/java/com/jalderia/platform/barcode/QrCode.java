/*
 * Persistent row of table PFQRCODE, keyed by sceneId, holding a QR code's type, application, user,
 * timestamps, scan result and access limits. The class is a plain bean: every getter returns its
 * field as stored and every setter assigns it, with no validation and no derived values.
 */
package com.jalderia.platform.barcode;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 一个二维码：生成时记录类型、应用和用户，扫描后记录扫描者的openId和时间，按类型交给对应的处理者
 *
 */
@Entity(table = "PFQRCODE", keys = "sceneId")
public class QrCode
{
    /**
     * 二维码id
     */
    @Generatable
    @ColumnDescription(type = "varchar(32)")
    private String sceneId;

    /**
     * 类型，扫描后按类型找处理者
     */
    @ColumnDescription(type = "varchar(50)")
    private String type;

    @ColumnDescription(type = "varchar(50)")
    private String appId;

    /**
     * userId is the stored column. The user field below carries ToOne on USERID and NotSerialized,
     * and refers to the same user through that id.
     */
    private Integer userId;

    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * A Boolean wrapper, so null is distinct from false. Unboxing an unset value directly, as in
     * if (getScanned()), throws NullPointerException; the same holds for checkLogin.
     */
    private Boolean scanned;

    /**
     * Both dates are java.util.Date objects stored and returned by reference, so changing a
     * returned Date changes this record.
     */
    private Date createTime;

    private Date scanTime;

    /**
     * 扫描者的标识
     */
    @ColumnDescription(type = "varchar(100)")
    private String openId;

    /**
     * 只允许这个openId扫描，为空时不限
     */
    @ColumnDescription(type = "varchar(100)")
    private String forOpenId;

    @ColumnDescription(type = "varchar(50)")
    private String ip;

    /**
     * 展示二维码时是否要求登录
     */
    private Boolean checkLogin;

    /**
     * Leaves every field null, including the Boolean flags and the dates.
     */
    public QrCode()
    {
    }

    public String getSceneId()
    {
        return sceneId;
    }

    public void setSceneId(String sceneId)
    {
        this.sceneId = sceneId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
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

    public Boolean getScanned()
    {
        return scanned;
    }

    public void setScanned(Boolean scanned)
    {
        this.scanned = scanned;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Date getScanTime()
    {
        return scanTime;
    }

    public void setScanTime(Date scanTime)
    {
        this.scanTime = scanTime;
    }

    public String getOpenId()
    {
        return openId;
    }

    public void setOpenId(String openId)
    {
        this.openId = openId;
    }

    public String getForOpenId()
    {
        return forOpenId;
    }

    public void setForOpenId(String forOpenId)
    {
        this.forOpenId = forOpenId;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public Boolean getCheckLogin()
    {
        return checkLogin;
    }

    public void setCheckLogin(Boolean checkLogin)
    {
        this.checkLogin = checkLogin;
    }
}
