/*
 * Persists the assignment-note part of a receipt in table ODASSIGNRECEIPT, keyed by the same id as
 * the receipt it belongs to. It holds the instructing leader, the instruction text and time, the
 * source document's number and sending unit, the per-department replies and the receiving
 * departments. The leader is kept as an indexed id, as a joined User and as a copied name, so a
 * name can be stored even without a user record. getDeptNames builds a display string from the
 * department list. Equality and hashing use receiptId alone, so two instances for the same receipt
 * compare equal whatever their other fields hold.
 */
package com.jalderia.ods.receipt.assign;

import com.jalderia.ods.receipt.Receipt;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.Lazy;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.OrderBy;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 批办笺的拍单
 */
@Entity(table = "ODASSIGNRECEIPT", keys = "receiptId")
public class AssignReceipt
{
    /**
     * 主键，也是关联的批办笺的收文单的ID
     */
    @ColumnDescription(type = "number(11)")
    private Long receiptId;

    /**
     * 关联的收文单
     */
    @NotSerialized
    @Lazy(false)
    private Receipt receipt;

    /**
     * 领导的Id
     */
    @Index
    private Integer leaderId;

    /**
     * 领导
     */
    @ToOne("LEADERID")
    private User leaderUser;

    /**
     * 领导的名字
     */
    @ColumnDescription(type = "varchar(50)")
    private String leaderName;

    /**
     * 批办内容
     */
    @ColumnDescription(type = "clob")
    private String opinion;

    /**
     * 批文时间
     */
    private Date signTime;

    /**
     * 反馈单
     */
    @NotSerialized
    @OneToMany
    private List<AssignReceiptReply> replies;

    /**
     * 收文单位
     */
    @NotSerialized
    @ManyToMany(table = "ODRECEIPTDEPT")
    @OrderBy(column = "ORDERID")
    private List<Dept> receiptDepts;

    /**
     * 来文字号
     */
    @ColumnDescription(type = "varchar(250)")
    private String sourceSendNumber;
    /**
     * 来文单位
     */
    @ColumnDescription(type = "varchar(250)")
    private String sourceDeptName;

    /**
     * 获取主键，也是关联的批办笺的收文单的ID
     *
     * @return 主键，也是关联的批办笺的收文单的ID
     */
    public Long getReceiptId()
    {
        return receiptId;
    }

    /**
     * 设置主键，也是关联的批办笺的收文单的ID
     *
     * @param receiptId 主键，也是关联的批办笺的收文单的ID
     */
    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    /**
     * 获取领导的Id
     * @return 领导的Id
     */
    public Integer getLeaderId()
    {
        return leaderId;
    }

    /**
     * 设置领导的Id
     * @param leaderId 领导的Id
     */
    public void setLeaderId(Integer leaderId)
    {
        this.leaderId = leaderId;
    }

    /**
     * 获取领导
     *
     * @return 领导
     */
    public User getLeaderUser()
    {
        return leaderUser;
    }

    /**
     * 设置领导
     *
     * @param leaderUser 领导
     */
    public void setLeaderUser(User leaderUser)
    {
        this.leaderUser = leaderUser;
    }

    /**
     * 获取领导的名字
     *
     * @return 领导的名字
     */
    public String getLeaderName()
    {
        return leaderName;
    }

    /**
     * 设置领导的名字
     *
     * @param leaderName 领导的名字
     */
    public void setLeaderName(String leaderName)
    {
        this.leaderName = leaderName;
    }

    /**
     * 获取关联的收文单
     *
     * @return 关联的收文单
     */
    public Receipt getReceipt()
    {
        return receipt;
    }

    /**
     * 设置关联的收文单
     *
     * @param receipt 关联的收文单
     */
    public void setReceipt(Receipt receipt)
    {
        this.receipt = receipt;
    }

    /**
     * 获取批办内容
     *
     * @return 批办内容
     */
    public String getOpinion()
    {
        return opinion;
    }

    /**
     * 设置批办内容
     *
     * @param opinion 批办内容
     */
    public void setOpinion(String opinion)
    {
        this.opinion = opinion;
    }

    /**
     * 获取反馈单
     *
     * @return 反馈单
     */
    public List<AssignReceiptReply> getReplies()
    {
        return replies;
    }

    /**
     * 设置反馈单
     *
     * @param replies 反馈单
     */
    public void setReplies(List<AssignReceiptReply> replies)
    {
        this.replies = replies;
    }

    /**
     * 获取批文时间
     *
     * @return 批文时间
     */
    public Date getSignTime()
    {
        return signTime;
    }

    /**
     * 设置批文时间
     *
     * @param signTime 批文时间
     */
    public void setSignTime(Date signTime)
    {
        this.signTime = signTime;
    }

    /**
     * 获取收文单位
     *
     * @return 收文单位
     */
    public List<Dept> getReceiptDepts()
    {
        return receiptDepts;
    }

    /**
     * 设置收文单位
     *
     * @param receiptDepts 收文单位
     */
    public void setReceiptDepts(List<Dept> receiptDepts)
    {
        this.receiptDepts = receiptDepts;
    }

    /**
     * 获取来文字号
     *
     * @return 来文字号
     */
    public String getSourceSendNumber()
    {
        return sourceSendNumber;
    }

    /**
     * 设置来文字号
     *
     * @param sourceSendNumber 来文字号
     */
    public void setSourceSendNumber(String sourceSendNumber)
    {
        this.sourceSendNumber = sourceSendNumber;
    }

    /**
     * 获取来文单位
     *
     * @return 来文单位
     */
    public String getSourceDeptName()
    {
        return sourceDeptName;
    }

    /**
     * 设置来文单位
     *
     * @param sourceDeptName 来文单位
     */
    public void setSourceDeptName(String sourceDeptName)
    {
        this.sourceDeptName = sourceDeptName;
    }

    /**
     * Joins the receiving departments' names with commas and cuts off with "..." once the text
     * passes length characters; a length of zero or less means no limit. The check runs before
     * each append, so the result can run past length by one whole name plus the dots. Example with
     * length 5 and departments Finance, Audit: Finance is appended (7 characters), then 7 > 5, so
     * "..." is added, giving "Finance...". An empty list gives an empty string.
     */
    public String getDeptNames(int length)
    {
        List<Dept> depts = getReceiptDepts();
        if (depts != null)
        {
            StringBuilder buffer = new StringBuilder();
            for (Dept dept : depts)
            {
                if (length > 0 && buffer.length() > length)
                {
                    buffer.append("...");
                    break;
                }
                // The comma goes before every name but the first, so no trailing separator
                // appears.
                if (buffer.length() > 0)
                    buffer.append(",");
                buffer.append(dept.getDeptName());
            }

            return buffer.toString();
        }
        // Returns null, not an empty string, when the department list itself is null, so callers
        // must tell these two cases apart.
        return null;
    }

    /**
     * Two assignment notes are equal when their receiptId values are equal; receiptId must be set
     * before comparing, since equals calls it directly.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof AssignReceipt))
            return false;

        AssignReceipt that = (AssignReceipt) obj;
        return this.receiptId.equals(that.receiptId);
    }

    public int hashCode()
    {
        // Hashes only receiptId, matching equals, so instances can serve as keys in hash-based
        // collections; the id must not change while an instance is stored there.
        return this.receiptId.hashCode();

    }
}
