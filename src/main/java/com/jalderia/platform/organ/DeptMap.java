/*
 * Stores one department-to-department mapping, keyed by the source department id. Each side keeps
 * a raw id plus a Dept reference joined on the matching column, and equality follows the key
 * alone.
 */
package com.jalderia.platform.organ;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

@Entity(table = "PFDEPTMAP", keys = "fromDeptId")
public class DeptMap
{
    /**
     * Sole key column, so each source department maps to at most one target.
     */
    private Integer fromDeptId;

    @NotSerialized
    @ToOne("FROMDEPTID")
    private Dept fromDept;

    private Integer toDeptId;

    @NotSerialized
    @ToOne("TODEPTID")
    private Dept toDept;

    public Integer getFromDeptId()
    {
        return fromDeptId;
    }

    public void setFromDeptId(Integer fromDeptId)
    {
        this.fromDeptId = fromDeptId;
    }

    public Dept getFromDept()
    {
        return fromDept;
    }

    public void setFromDept(Dept fromDept)
    {
        this.fromDept = fromDept;
    }

    public Integer getToDeptId()
    {
        return toDeptId;
    }

    public void setToDeptId(Integer toDeptId)
    {
        this.toDeptId = toDeptId;
    }

    public Dept getToDept()
    {
        return toDept;
    }

    public void setToDept(Dept toDept)
    {
        this.toDept = toDept;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof DeptMap)) return false;

        final DeptMap deptMap = (DeptMap) o;

        // Compares only fromDeptId, so two mappings from the same department to different targets
        // are equal; a null fromDeptId throws NullPointerException.
        return fromDeptId.equals(deptMap.fromDeptId);

    }

    public int hashCode()
    {
        // Hashes the same single field as equals, so equal mappings hash alike.
        return fromDeptId.hashCode();
    }
}
