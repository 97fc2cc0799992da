/*
 * Value pairing a department id with a date, with equality and hashing over both fields so it can
 * serve as a map or set key.
 */
package com.jalderia.platform.stat;

import java.io.Serializable;
import java.util.Date;

public class DeptIdDate implements Serializable
{
    private static final long serialVersionUID = 2413156746123087878L;

    private Integer deptId;

    private Date date;

    public DeptIdDate(Integer deptId, Date date)
    {
        this.deptId = deptId;
        this.date = date;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public Date getDate()
    {
        return date;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof DeptIdDate)) return false;

        DeptIdDate that = (DeptIdDate) o;
        // Both fields must be non-null, since equals and hashCode call methods on them.
        return deptId.equals(that.deptId) && date.equals(that.date);
    }

    public int hashCode()
    {
        // Hash combines the two fields as 31 * deptId.hashCode() + date.hashCode().
        int result = deptId.hashCode();
        result = 31 * result + date.hashCode();
        return result;
    }
}
