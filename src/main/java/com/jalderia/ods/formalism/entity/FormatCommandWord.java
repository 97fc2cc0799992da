/*
 * Entity for ODFORMATCOMMANDWORD, holding one command word with its active flag, maintaining
 * department, creator, and create and update times. Identity rests solely on the generated
 * commandWordId: equals and hashCode ignore the word text and all other fields.
 */
package com.jalderia.ods.formalism.entity;

import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 指令性词语，公文形式审查时检查正文中是否出现启用的指令词；同一个词只能有一条
 */
@Entity(table = "ODFORMATCOMMANDWORD", keys = "commandWordId")
public class FormatCommandWord
{
    /**
     * Generated key declared with length 9.
     */
    @Generatable(length = 9)
    private Integer commandWordId;

    /**
     * 指令词
     */
    @ColumnDescription(type = "varchar2(500)")
    private String word;

    /**
     * 是否启用
     */
    @ColumnDescription(type = "number(1)", defaultValue = "1")
    private Boolean active;

    /**
     * 维护的部门
     */
    @ColumnDescription(type = "number(7)")
    private Integer deptId;

    /**
     * 创建人
     */
    @ColumnDescription(type = "number(9)")
    private Integer creatorId;

    /**
     * Creator loaded through the CREATORID column, the same column that backs creatorId. It is
     * left out of serialized output, so clients get only the id.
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

    public Integer getCommandWordId()
    {
        return commandWordId;
    }

    public void setCommandWordId(Integer commandWordId)
    {
        this.commandWordId = commandWordId;
    }

    public String getWord()
    {
        return word;
    }

    public void setWord(String word)
    {
        this.word = word;
    }

    public Boolean getActive()
    {
        return active;
    }

    public void setActive(Boolean active)
    {
        this.active = active;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId)
    {
        this.creatorId = creatorId;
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

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two words are equal when their ids are equal, even if their text differs. Two instances
        // that both have a null id also compare equal, since Objects.equals(null, null) is true.
        return this == o || o instanceof FormatCommandWord
                && Objects.equals(commandWordId, ((FormatCommandWord) o).commandWordId);
    }

    @Override
    public int hashCode()
    {
        // Hashes the id alone, consistent with equals; a null id hashes to 0.
        return Objects.hashCode(commandWordId);
    }
}
