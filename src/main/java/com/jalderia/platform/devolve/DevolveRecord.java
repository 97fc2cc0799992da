/*
 * Maps a PFDEVOLVERECORD row that links a Devolve, by devolveId, to one resource given by its type
 * and recordId. Only the three key fields take part in equality and hashing. The attached Devolve
 * object plays no part in either.
 */
package com.jalderia.platform.devolve;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;

/**
 * The composite key uses the same three fields that equals and hashCode compare. The devolve
 * reference is excluded from serialization.
 */
@Entity(table = "PFDEVOLVERECORD", keys = {"devolveId", "type", "recordId"})
public class DevolveRecord
{
    //委托ID
    private Integer devolveId;

    //委托
    @NotSerialized
    private Devolve devolve;

    //资源类型
    private String type;

    //资源ID
    private String recordId;

    public Integer getDevolveId()
    {
        return devolveId;
    }

    public void setDevolveId(Integer devolveId)
    {
        this.devolveId = devolveId;
    }

    public Devolve getDevolve()
    {
        return devolve;
    }

    public void setDevolve(Devolve devolve)
    {
        this.devolve = devolve;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof DevolveRecord)) return false;

        DevolveRecord that = (DevolveRecord) o;

        // All three key fields must be set before records are compared or hashed, because they are
        // dereferenced directly.
        if (!devolveId.equals(that.devolveId)) return false;
        if (!type.equals(that.type)) return false;
        return recordId.equals(that.recordId);
    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier combination over the same fields as equals, so equal
        // records get equal hashes.
        int result = devolveId.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + recordId.hashCode();
        return result;
    }
}
