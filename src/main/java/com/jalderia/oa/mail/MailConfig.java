/*
 * Holds one user's mailbox settings in OAMAILCONFIG, keyed by userId, so each user has at most one
 * row. capacity, smtp and pop are per-user values that fall back to MailCommonConfig when unset,
 * per the class comment. whitelist limits external mail to listed senders, and the pop fields name
 * the external POP3 mailbox to fetch from. MailDao.getPopConfigs lists only rows with both
 * popServer and popUser set.
 */
package com.jalderia.oa.mail;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 用户的邮箱设置，一个用户一条；未设置的项取邮件的公共设置
 */
@Entity(table = "OAMAILCONFIG", keys = "userId")
public class MailConfig
{
    private Integer userId;

    /**
     * 邮箱容量(KB)
     */
    private Integer capacity;

    /**
     * 是否允许向外部地址发信
     */
    private Boolean smtp;

    /**
     * 是否接收外部邮箱的邮件
     */
    private Boolean pop;

    /**
     * 是否只接收白名单里的地址发来的外部邮件
     */
    private Boolean whitelist;

    /**
     * 外部邮箱的POP服务器
     */
    @ColumnDescription(type = "varchar(250)")
    private String popServer;

    /**
     * 外部邮箱的POP端口
     */
    private Integer popPort;

    /**
     * 外部邮箱的登录名
     */
    @ColumnDescription(type = "varchar(250)")
    private String popUser;

    /**
     * 外部邮箱的密码
     */
    @ColumnDescription(type = "varchar(250)")
    private String popPassword;

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getCapacity()
    {
        return capacity;
    }

    public void setCapacity(Integer capacity)
    {
        this.capacity = capacity;
    }

    /**
     * A boxed Boolean that may be null; callers have to handle null before unboxing, as
     * PopReceiveService does for isPop and isWhitelist.
     */
    public Boolean isSmtp()
    {
        return smtp;
    }

    public void setSmtp(Boolean smtp)
    {
        this.smtp = smtp;
    }

    public Boolean isPop()
    {
        return pop;
    }

    public void setPop(Boolean pop)
    {
        this.pop = pop;
    }

    /**
     * In PopReceiveService, null acts as false. Only true loads the white list and refuses senders
     * not on it.
     */
    public Boolean isWhitelist()
    {
        return whitelist;
    }

    public void setWhitelist(Boolean whitelist)
    {
        this.whitelist = whitelist;
    }

    public String getPopServer()
    {
        return popServer;
    }

    public void setPopServer(String popServer)
    {
        this.popServer = popServer;
    }

    /**
     * PopReceiveService uses port 110 when this is null.
     */
    public Integer getPopPort()
    {
        return popPort;
    }

    public void setPopPort(Integer popPort)
    {
        this.popPort = popPort;
    }

    public String getPopUser()
    {
        return popUser;
    }

    public void setPopUser(String popUser)
    {
        this.popUser = popUser;
    }

    public String getPopPassword()
    {
        return popPassword;
    }

    public void setPopPassword(String popPassword)
    {
        this.popPassword = popPassword;
    }
}
