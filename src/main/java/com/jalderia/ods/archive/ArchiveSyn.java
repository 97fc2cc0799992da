/*
 * Records one batch that pushes archived files to the archive system and reports how far that
 * batch has got. The row is keyed by synId and holds the department, the creator, the create and
 * start times, the name of the archive interface bean, and a flag for whether the whole batch is
 * done. The total, synced and error counts are computed from the per-file items. They are not
 * stored, and they read zero until the items are loaded.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.organ.User;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 卷宗同步记录，一次把一批归档文件同步到档案系统的操作
 */
@Entity(table = "ODARCHIVESYN", keys = "synId")
public class ArchiveSyn
{
    /**
     * Generated primary key, at most 9 digits, which is also the SYNID that links the items to
     * this record.
     */
    @Generatable(length = 9)
    private Integer synId;

    /**
     * 同步的部门
     */
    private Integer deptId;

    /**
     * 创建人
     */
    private Integer userId;

    /**
     * Creator loaded through the USERID column and kept out of serialization, so clients get only
     * userId.
     */
    @NotSerialized
    @ToOne("USERID")
    private User user;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 开始同步的时间
     */
    private Date startTime;

    /**
     * 同步使用的归档接口的bean名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String interfaceName;

    /**
     * 是否已经全部同步完成
     */
    @ColumnDescription(defaultValue = "0")
    private Boolean syned;

    /**
     * 同步的文件
     */
    @NotSerialized
    @OneToMany("SYNID")
    private List<ArchiveSynItem> items;

    public Integer getSynId()
    {
        return synId;
    }

    public void setSynId(Integer synId)
    {
        this.synId = synId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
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

    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Date startTime)
    {
        this.startTime = startTime;
    }

    public String getInterfaceName()
    {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName)
    {
        this.interfaceName = interfaceName;
    }

    public Boolean getSyned()
    {
        return syned;
    }

    public void setSyned(Boolean syned)
    {
        this.syned = syned;
    }

    public List<ArchiveSynItem> getItems()
    {
        return items;
    }

    public void setItems(List<ArchiveSynItem> items)
    {
        this.items = items;
    }

    /**
     * 记录数
     */
    @NotSerialized
    public int getTotalCount()
    {
        // Reads zero, not an error, when the items were never loaded.
        return items == null ? 0 : items.size();
    }

    /**
     * 同步成功的记录数
     */
    @NotSerialized
    public int getSynedCount()
    {
        if (items == null)
            return 0;

        // Counts only items whose syned is exactly TRUE, so an item with a null flag counts as not
        // synced.
        return (int) items.stream().filter(item -> Boolean.TRUE.equals(item.getSyned())).count();
    }

    /**
     * 同步出错的记录数，即未同步成功且留有出错信息的记录
     */
    @NotSerialized
    public int getErrorCount()
    {
        if (items == null)
            return 0;

        // An item counts only if it is not synced and has a non-empty error. Of five items with
        // two synced, one with error "timeout" and two pending with no error, this gives 1. The
        // synced and error counts can therefore add up to less than the total.
        return (int) items.stream().filter(item -> !Boolean.TRUE.equals(item.getSyned())
                && item.getError() != null && !item.getError().isEmpty()).count();
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and the hash use synId alone, so they stay consistent for sets and maps.
        return this == o || o instanceof ArchiveSyn && Objects.equals(synId, ((ArchiveSyn) o).synId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(synId);
    }
}
