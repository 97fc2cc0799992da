/*
 * Persistent administrative division, stored in PFADDIVISION and keyed by divisionId, forming a
 * tree through parentDivisionId. The ORM maps parent to the row with that id and children to all
 * rows that point to this one, both through the PARENTDIVISIONID column. Both links are excluded
 * from serialization, so a serialized division carries only its own fields and the parent id.
 * divisionCode and parentDivisionId are indexed for lookups by code and by parent.
 */
package com.jalderia.platform.addivision;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Index;
import net.cyan.thunwind.annotation.OneToMany;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 行政区划，如省、市、县。id为0的节点是根，第一级区划的上级id为0
 *
 */
@Entity(table = "PFADDIVISION", keys = "divisionId")
public class AdDivision
{
    /**
     * Not marked Generatable, so the caller supplies the id; 0 is the root.
     */
    private Integer divisionId;

    /**
     * Limited to 100 characters by the column type.
     */
    @ColumnDescription(type = "varchar(100)")
    private String divisionName;

    /**
     * 行政区划代码
     */
    @Index
    @ColumnDescription(type = "varchar(20)")
    private String divisionCode;

    /**
     * Parent key; it is 0 for first-level divisions, which is what
     * AdDivisionDao.getFirstLevelDivisions queries.
     */
    @Index
    private Integer parentDivisionId;

    @NotSerialized
    @ToOne("PARENTDIVISIONID")
    private AdDivision parent;

    /**
     * Loaded through the same PARENTDIVISIONID column that parent uses, seen from the other side.
     */
    @NotSerialized
    @OneToMany("PARENTDIVISIONID")
    private List<AdDivision> children;

    public AdDivision()
    {
    }

    public Integer getDivisionId()
    {
        return divisionId;
    }

    public void setDivisionId(Integer divisionId)
    {
        this.divisionId = divisionId;
    }

    public String getDivisionName()
    {
        return divisionName;
    }

    public void setDivisionName(String divisionName)
    {
        this.divisionName = divisionName;
    }

    public String getDivisionCode()
    {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode)
    {
        this.divisionCode = divisionCode;
    }

    public Integer getParentDivisionId()
    {
        return parentDivisionId;
    }

    public void setParentDivisionId(Integer parentDivisionId)
    {
        this.parentDivisionId = parentDivisionId;
    }

    public AdDivision getParent()
    {
        return parent;
    }

    public void setParent(AdDivision parent)
    {
        this.parent = parent;
    }

    public List<AdDivision> getChildren()
    {
        return children;
    }

    public void setChildren(List<AdDivision> children)
    {
        this.children = children;
    }

    @Override
    public String toString()
    {
        // Returns the name alone, so it is null when no name is set.
        return divisionName;
    }
}
