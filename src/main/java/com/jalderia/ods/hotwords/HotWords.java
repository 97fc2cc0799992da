/*
 * Entity for ODHOTWORDS: one hot word of a department, with a validity flag, its creator, creation
 * time and an order number. The department and creator are reachable both as raw ids and as
 * objects loaded through the same columns, and the objects are not serialized. Identity is the
 * generated wordId alone, so equals and hashCode ignore the word text, department and every other
 * field.
 */
package com.jalderia.ods.hotwords;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 部门维护的热词，文件查阅时统计和标出公文中出现的热词
 */
@Entity(table = "ODHOTWORDS", keys = "wordId")
public class HotWords
{
    /**
     * Generated Long key declared with length 13.
     */
    @Generatable(length = 13)
    private Long wordId;

    /**
     * 热词
     */
    @Require
    @ColumnDescription(type = "varchar(100)")
    private String word;

    /**
     * 是否生效
     */
    @ColumnDescription(defaultValue = "1")
    private Boolean valid;

    /**
     * 所属部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * Loaded through the DEPTID column that also backs deptId, and excluded from serialization, so
     * clients see only the id.
     */
    @NotSerialized
    @ToOne("DEPTID")
    private Dept dept;

    /**
     * 创建人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creator;

    /**
     * Loaded through the CREATOR column that also backs creator, and likewise excluded from
     * serialization.
     */
    @NotSerialized
    @ToOne("CREATOR")
    private User user;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 排序
     */
    private Integer orderId;

    public Long getWordId()
    {
        return wordId;
    }

    public void setWordId(Long wordId)
    {
        this.wordId = wordId;
    }

    public String getWord()
    {
        return word;
    }

    public void setWord(String word)
    {
        this.word = word;
    }

    public Boolean getValid()
    {
        return valid;
    }

    public void setValid(Boolean valid)
    {
        this.valid = valid;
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

    public Integer getCreator()
    {
        return creator;
    }

    public void setCreator(Integer creator)
    {
        this.creator = creator;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares only wordId: the same id means equal, whatever the word text or department. Two
        // instances whose ids are both null compare equal.
        return this == o || o instanceof HotWords && Objects.equals(wordId, ((HotWords) o).wordId);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: hashes wordId only, giving 0 when it is null.
        return Objects.hashCode(wordId);
    }
}
