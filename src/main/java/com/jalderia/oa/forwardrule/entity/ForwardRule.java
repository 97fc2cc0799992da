/*
 * Stored record of one forwarding rule, mapped to table ODFORWARDRULE with ruleId as the key. It
 * holds descriptive text fields with fixed varchar sizes, the ForwardWay enum, and two audit
 * groups, each made of a user id, a User relation and a timestamp. Each User relation is a @ToOne
 * on the column that holds the matching id, and is marked @NotSerialized. ForwardRuleCrud fills
 * only the id and time fields; it never sets the User objects.
 */
package com.jalderia.oa.forwardrule.entity;

import com.jalderia.oa.forwardrule.enums.ForwardWay;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

@Entity(table = "ODFORWARDRULE", keys = "ruleId")
public class ForwardRule
{
    @Generatable(length = 9)
    private Integer ruleId;

    /**
     * ruleName, prefix and finalServerIp are limited to 250 characters.
     */
    @ColumnDescription(type = "varchar(250)")
    private String ruleName;

    @ColumnDescription(type = "varchar(250)")
    private String prefix;

    @ColumnDescription(type = "varchar(250)")
    private String finalServerIp;

    /**
     * No column description; the value is one of the two ForwardWay constants.
     */
    private ForwardWay forwardWay;

    /**
     * configAddress and externalIp allow 500 characters, since the form asks for file paths and
     * server address lists here.
     */
    @ColumnDescription(type = "varchar(500)")
    private String configAddress;

    @ColumnDescription(type = "varchar(500)")
    private String externalIp;

    /**
     * The two free-text fields allow 4000 characters; they are the ones edited in text areas.
     */
    @ColumnDescription(type = "varchar(4000)")
    private String infoSupplement;

    @ColumnDescription(type = "varchar(4000)")
    private String detailedDesc;

    /**
     * Set from the logged-in user in beforeInsert and never changed on update.
     */
    private Integer createdUserId;

    /**
     * Linked through the CREATEDUSERID column, the same column as createdUserId, so changing the
     * id changes which user it resolves to.
     */
    @NotSerialized
    @ToOne("CREATEDUSERID")
    private User createdUser;

    private Date createdTime;

    private Integer updatedUserId;

    /**
     * Linked through UPDATEDUSERID, the same column as updatedUserId, which beforeUpdate refreshes
     * on every save.
     */
    @NotSerialized
    @ToOne("UPDATEDUSERID")
    private User updatedUser;

    /**
     * ForwardRuleCrud sorts its list by this field, descending.
     */
    private Date updatedTime;

    public Integer getRuleId()
    {
        return ruleId;
    }

    public void setRuleId(Integer ruleId)
    {
        this.ruleId = ruleId;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getFinalServerIp()
    {
        return finalServerIp;
    }

    public void setFinalServerIp(String finalServerIp)
    {
        this.finalServerIp = finalServerIp;
    }

    public ForwardWay getForwardWay()
    {
        return forwardWay;
    }

    public void setForwardWay(ForwardWay forwardWay)
    {
        this.forwardWay = forwardWay;
    }

    public String getConfigAddress()
    {
        return configAddress;
    }

    public void setConfigAddress(String configAddress)
    {
        this.configAddress = configAddress;
    }

    public String getExternalIp()
    {
        return externalIp;
    }

    public void setExternalIp(String externalIp)
    {
        this.externalIp = externalIp;
    }

    public String getInfoSupplement()
    {
        return infoSupplement;
    }

    public void setInfoSupplement(String infoSupplement)
    {
        this.infoSupplement = infoSupplement;
    }

    public String getDetailedDesc()
    {
        return detailedDesc;
    }

    public void setDetailedDesc(String detailedDesc)
    {
        this.detailedDesc = detailedDesc;
    }

    public Integer getCreatedUserId()
    {
        return createdUserId;
    }

    public void setCreatedUserId(Integer createdUserId)
    {
        this.createdUserId = createdUserId;
    }

    public User getCreatedUser()
    {
        return createdUser;
    }

    public void setCreatedUser(User createdUser)
    {
        this.createdUser = createdUser;
    }

    public Date getCreatedTime()
    {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime)
    {
        this.createdTime = createdTime;
    }

    public Integer getUpdatedUserId()
    {
        return updatedUserId;
    }

    public void setUpdatedUserId(Integer updatedUserId)
    {
        this.updatedUserId = updatedUserId;
    }

    public User getUpdatedUser()
    {
        return updatedUser;
    }

    public void setUpdatedUser(User updatedUser)
    {
        this.updatedUser = updatedUser;
    }

    public Date getUpdatedTime()
    {
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime)
    {
        this.updatedTime = updatedTime;
    }

    public String getRuleName()
    {
        return ruleName;
    }

    public void setRuleName(String ruleName)
    {
        this.ruleName = ruleName;
    }
}
