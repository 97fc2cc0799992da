/*
 * Persists one sensitive word in table ODFORMATSENSITIVEWORD with its type, enabled flag, unit,
 * bureau, creator, timestamps and order number. Each unit or user id is kept as a raw number
 * column beside a linked object, and the linked objects are marked @NotSerialized so they stay out
 * of serialised output. Identity rests on sensitiveWordId alone.
 */
package com.jalderia.ods.formalism.entity;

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

@Entity(table = "ODFORMATSENSITIVEWORD",keys = "sensitiveWordId")
public class FormatSensitiveWord {

    /**
     * While this is null, equals treats any two instances with null ids as equal, since
     * Objects.equals(null, null) is true.
     */
    @Generatable(length=12)
    private Long sensitiveWordId;

    /**
     * 敏感词
     */
    @ColumnDescription(type = "varchar2(500)")
    private String word;

    /**
     * Stored as number(1) with default 0; both DAO queries filter on it, and the crud's duplicate
     * check looks only at the Sensitive type.
     */
    @ColumnDescription(type = "number(1)", defaultValue = "0")
    private SensitiveWordType sensitiveWordType;

    /**
     * 是否启用
     */
    @ColumnDescription(type = "number(1)", defaultValue = "1")
    private Boolean active;

    /**
     * 本单位或机构
     */
    @Require
    @ColumnDescription(type = "number(7)")
    private Integer deptId;
    /**
     * Excluded from serialisation; the required deptId above is what gets stored, and the crud
     * resets it from the logged-in user on every save.
     */
    @NotSerialized
    private Dept dept;

    /**
     * 部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer bureauId;
    /**
     * Loaded through the BUREAUID column, the same value held in bureauId.
     */
    @NotSerialized
    @ToOne("BUREAUID")
    private Dept bureau;


    /**
     * 创建人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creatorId;
    /**
     * Loaded through CREATORID; the list screen reads user.userName from this link for its creator
     * column.
     */
    @NotSerialized
    @ToOne("CREATORID")
    private User user;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 修改时间
     */
    private Date updateTime;

    /**
     * 顺序号
     */
    @ColumnDescription(type = "number(6)")
    private Integer orderId;

    public Long getSensitiveWordId() {
        return sensitiveWordId;
    }

    public void setSensitiveWordId(Long sensitiveWordId) {
        this.sensitiveWordId = sensitiveWordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public SensitiveWordType getSensitiveWordType() {
        return sensitiveWordType;
    }

    public void setSensitiveWordType(SensitiveWordType sensitiveWordType) {
        this.sensitiveWordType = sensitiveWordType;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public Dept getDept() {
        return dept;
    }

    public void setDept(Dept dept) {
        this.dept = dept;
    }

    public Integer getBureauId() {
        return bureauId;
    }

    public void setBureauId(Integer bureauId) {
        this.bureauId = bureauId;
    }

    public Dept getBureau() {
        return bureau;
    }

    public void setBureau(Dept bureau) {
        this.bureau = bureau;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FormatSensitiveWord that = (FormatSensitiveWord) o;
        return Objects.equals(sensitiveWordId, that.sensitiveWordId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals.
        return Objects.hash(sensitiveWordId);
    }
}
