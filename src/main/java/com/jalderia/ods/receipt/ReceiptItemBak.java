/*
 * Each instance is one logged operation on a receipt item, stored in table ODRECEIPTITEMBAK under
 * the generated key bakId. Rows are indexed by receipt, target department and item together, and
 * separately by bakTime. The acting user and department are kept only as ids. getUserName and
 * getDeptAllName resolve them into display text on each call, through providers injected
 * statically and shared by every instance. Two records are equal exactly when their bakId values
 * are equal.
 */
package com.jalderia.ods.receipt;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.util.Date;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.Indexes;

/**
 * 回执单的操作记录表
 *
 */
@Entity(table = "ODRECEIPTITEMBAK", keys = "bakId")
@Indexes({@Index(columns = {"receiptId", "tarDeptId", "itemId"})})
public class ReceiptItemBak
{
    // Static, so one provider serves all records; get() is only called inside getUserName, after a
    // userId check.
    @Inject
    private static Provider<OrganDao> organDao;
    @Inject
    private static Provider<DeptService> deptService;

    // equals and hashCode read this directly, so it must be set before records are compared or
    // placed in hash-based collections.
    @Generatable(length = 12)
    private Long bakId;

    private LogAction logAction;

    private Long itemId;

    @ColumnDescription(type = "varchar(512)")
    private String targetName;

    @ColumnDescription(type = "varchar(128)")
    private String loginMethod;

    @ColumnDescription(type = "number(11)")
    private Long receiptId;

    @ColumnDescription(type = "number(7)")
    private Integer tarDeptId;

    @ColumnDescription(type = "number(9)")
    private Integer userId;

    // Not serialized, and nothing in this class fills it; getUserName looks the name up by userId
    // instead.
    @NotSerialized
    private User user;

    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    @NotSerialized
    private Dept dept;

    // Indexed because listings filter by ranges of this time and sort on it, newest first.
    @Index
    private Date bakTime;

    // Kept as a char array; the String overload of setMessage converts text, and the list view
    // turns it back into a String for display.
    private char[] message;

    public Long getBakId()
    {
        return bakId;
    }

    public void setBakId(Long bakId)
    {
        this.bakId = bakId;
    }

    public LogAction getLogAction()
    {
        return logAction;
    }

    public void setLogAction(LogAction logAction)
    {
        this.logAction = logAction;
    }

    public Long getItemId()
    {
        return itemId;
    }

    public void setItemId(Long itemId)
    {
        this.itemId = itemId;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getLoginMethod()
    {
        return loginMethod;
    }

    public void setLoginMethod(String loginMethod)
    {
        this.loginMethod = loginMethod;
    }

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    public Integer getTarDeptId()
    {
        return tarDeptId;
    }

    public void setTarDeptId(Integer tarDeptId)
    {
        this.tarDeptId = tarDeptId;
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

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Dept getDept()
    {
        return dept;
    }

    public void setDept(Dept dept)
    {
        this.dept = dept;
    }

    public Date getBakTime()
    {
        return bakTime;
    }

    public void setBakTime(Date bakTime)
    {
        this.bakTime = bakTime;
    }

    public char[] getMessage()
    {
        return message;
    }

    public void setMessage(char[] message)
    {
        this.message = message;
    }

    // A null string stays null; otherwise the text becomes a new char array.
    public void setMessage(String message)
    {
        this.message = message == null? null:message.toCharArray();
    }

    // Returns an empty string when no user id was recorded, for example when no online user was
    // available at logging time; otherwise asks OrganDao on every call, with no caching.
    public String getUserName() throws Exception
    {
        return userId == null ? "" : organDao.get().getUserName(userId);
    }

    public String getDeptAllName() throws Exception
    {
        // Returns an empty string without a deptId; otherwise loads the department through
        // DeptService on every call and returns its allName.
        return deptId == null ? "" : deptService.get().getDept(deptId).allName();
    }

    @SuppressWarnings("unused")
    public String getAction() throws Exception
    {
        // Text form of the action enum, as rendered by DataConvert.getEnumString.
        return DataConvert.getEnumString(logAction);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof ReceiptItemBak)) return false;
        ReceiptItemBak that = (ReceiptItemBak) o;
        // Only the key decides equality; records with identical content but different bakId values
        // are unequal.
        return bakId.equals(that.getBakId());
    }

    @Override
    public int hashCode()
    {
        return bakId.hashCode();
    }
}
