/*
 * Holds one user selected in a password-initialization batch, stored in PFUSERINIT and keyed by
 * inuserId. Rows share a batchId, point to the local user through userId, and after processing
 * keep the generated password, the time, a done flag and any error text. The linked User is loaded
 * through the USERID column but is excluded from serialization, so serialized copies carry only
 * the ids. Processing code sets state, password, initTime and errormsg; this class only stores
 * them.
 */
package com.jalderia.platform.organ.userinit;

import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 一个批次中要初始化密码的用户，初始化后记录生成的密码、时间和错误信息
 */
@Entity(table = "PFUSERINIT", keys = "inuserId")
public class UserInit
{
    /**
     * Filled by the persistence layer on insert, so new rows are built with it left null.
     */
    @Generatable
    private Integer inuserId;

    /**
     * Groups rows into one batch; several rows share the same value, one per user.
     */
    private Integer batchId;

    /**
     * Must match the USERID column that the user association below is loaded through.
     */
    private Integer userId;

    /**
     * Kept out of serialization so a serialized row does not drag the whole user object along;
     * read userId when only the id is needed.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * Phone number held on this row itself, separate from anything stored on the User, limited to
     * 50 characters.
     */
    @ColumnDescription(type = "varchar(50)")
    private String phone;

    /**
     * 初始化生成的密码
     */
    @ColumnDescription(type = "varchar(50)")
    private String password;

    /**
     * Stays null until the user has actually been processed.
     */
    private Date initTime;

    /**
     * 是否已初始化
     */
    private Boolean state;

    /**
     * Up to 200 characters of error text, so a long message has to be shortened before it is
     * stored.
     */
    @ColumnDescription(type = "varchar(200)")
    private String errormsg;

    public UserInit()
    {
    }

    public Integer getInuserId()
    {
        return inuserId;
    }

    public void setInuserId(Integer inuserId)
    {
        this.inuserId = inuserId;
    }

    public Integer getBatchId()
    {
        return batchId;
    }

    public void setBatchId(Integer batchId)
    {
        this.batchId = batchId;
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

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Date getInitTime()
    {
        return initTime;
    }

    public void setInitTime(Date initTime)
    {
        this.initTime = initTime;
    }

    public Boolean getState()
    {
        return state;
    }

    public void setState(Boolean state)
    {
        this.state = state;
    }

    public String getErrormsg()
    {
        return errormsg;
    }

    public void setErrormsg(String errormsg)
    {
        this.errormsg = errormsg;
    }
}
