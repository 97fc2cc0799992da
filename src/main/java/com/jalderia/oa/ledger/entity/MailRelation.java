/*
 * Links one ledger to one mail, stored in OALEDGERMAIL under a generated mrId. ledgerId names the
 * owning Ledger, and mailId is the Long key of one Mail row, which is a single mailbox's copy.
 * name keeps the mail title as text of up to 500 characters, and time records when the link was
 * made. As mrId alone is the key, linking the same mail to a ledger twice gives two rows.
 */
package com.jalderia.oa.ledger.entity;

import java.util.Date;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 台账关联的邮件
 */
@Entity(table = "OALEDGERMAIL", keys = "mrId")
public class MailRelation
{
    @Generatable(length = 9)
    private Integer mrId;

    /**
     * 所属台账
     */
    private Integer ledgerId;

    /**
     * 关联的邮件
     */
    private Long mailId;

    /**
     * 邮件标题
     */
    @ColumnDescription(type = "varchar(500)")
    private String name;

    /**
     * 关联时间
     */
    private Date time;

    public Integer getMrId()
    {
        return mrId;
    }

    public void setMrId(Integer mrId)
    {
        this.mrId = mrId;
    }

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public Long getMailId()
    {
        return mailId;
    }

    public void setMailId(Long mailId)
    {
        this.mailId = mailId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getTime()
    {
        return time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }
}
