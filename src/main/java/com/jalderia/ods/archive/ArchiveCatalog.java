/*
 * Persistent entity for the table ODARCHIVECATALOG, keyed by catalogId, forming a catalog tree
 * through parentCatalogId. Children are loaded through the PARENTCATALOGID column and sorted by
 * orderId. Allowed departments come from the join table ODARCHIVECATALOGDEPT, and the retention
 * period is joined through TIMELIMITID. Equality and hashing use catalogId only, and toString
 * returns the name, so a catalog displays as its name wherever it is turned into text.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.organ.Dept;

import java.util.List;
import java.util.Objects;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.OrderBy;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 案卷目录，按部门和年度组织成树，catalogId为0的是唯一的根目录
 */
@Entity(table = "ODARCHIVECATALOG", keys = "catalogId")
public class ArchiveCatalog
{
    @Generatable(length = 9)
    private Integer catalogId;

    /**
     * 目录名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String catalogName;

    /**
     * 上级目录id，根目录下的目录为0
     */
    private Integer parentCatalogId;

    /**
     * 年度
     */
    private Integer year;

    /**
     * 所属部门
     */
    private Integer deptId;

    /**
     * 排序
     */
    private Integer orderId;

    /**
     * 保管期限
     */
    private Integer timeLimitId;

    /**
     * This is the retention period joined through TIMELIMITID, which matches timeLimitId.
     */
    @NotSerialized
    @ToOne("TIMELIMITID")
    private ArchiveTimeLimit timeLimit;

    /**
     * 下级目录
     */
    @NotSerialized
    @OneToMany("PARENTCATALOGID")
    @OrderBy(column = "orderId")
    private List<ArchiveCatalog> children;

    /**
     * 可以使用此目录的拟稿科室，为空表示所有科室都可以使用
     */
    @NotSerialized
    @ManyToMany(table = "ODARCHIVECATALOGDEPT")
    private List<Dept> depts;

    public Integer getCatalogId()
    {
        return catalogId;
    }

    /**
     * The hash depends on this id, so do not change it while the catalog is held in a hash-based
     * collection.
     */
    public void setCatalogId(Integer catalogId)
    {
        this.catalogId = catalogId;
    }

    public String getCatalogName()
    {
        return catalogName;
    }

    public void setCatalogName(String catalogName)
    {
        this.catalogName = catalogName;
    }

    public Integer getParentCatalogId()
    {
        return parentCatalogId;
    }

    public void setParentCatalogId(Integer parentCatalogId)
    {
        this.parentCatalogId = parentCatalogId;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public Integer getTimeLimitId()
    {
        return timeLimitId;
    }

    public void setTimeLimitId(Integer timeLimitId)
    {
        this.timeLimitId = timeLimitId;
    }

    public ArchiveTimeLimit getTimeLimit()
    {
        return timeLimit;
    }

    public void setTimeLimit(ArchiveTimeLimit timeLimit)
    {
        this.timeLimit = timeLimit;
    }

    public List<ArchiveCatalog> getChildren()
    {
        return children;
    }

    /**
     * The setter only replaces the in-memory list. The parent link of each child is its own
     * parentCatalogId.
     */
    public void setChildren(List<ArchiveCatalog> children)
    {
        this.children = children;
    }

    public List<Dept> getDepts()
    {
        return depts;
    }

    public void setDepts(List<Dept> depts)
    {
        this.depts = depts;
    }

    @Override
    public boolean equals(Object o)
    {
        // As in Archive, two catalogs with null ids count as equal.
        return this == o || o instanceof ArchiveCatalog
                && Objects.equals(catalogId, ((ArchiveCatalog) o).catalogId);
    }

    @Override
    public int hashCode()
    {
        // A null catalogId hashes to 0, matching equals.
        return Objects.hashCode(catalogId);
    }

    @Override
    public String toString()
    {
        // Returns catalogName as it stands, so an unnamed catalog returns null from toString.
        return catalogName;
    }
}
