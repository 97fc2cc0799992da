/*
 * Urge settings for one collect receive record, keyed by receiveId in table ODCOLLECTURGE, with
 * the shared urge fields inherited from OdUrge.
 */
package com.jalderia.ods.urge;

import java.util.Objects;

import net.cyan.thunwind.annotation.Entity;

/**
 * 汇总（征集）件的督办，一个接收记录最多一条
 */
@Entity(table = "ODCOLLECTURGE", keys = "receiveId")
public class CollectUrge extends OdUrge
{
    /**
     * 督办的汇总件接收记录
     */
    private Long receiveId;

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    @Override
    public boolean equals(Object o)
    {
        // Identity is the key alone, so two objects for the same receive record are equal whatever
        // their other fields; hashCode follows the same key.
        return this == o || o instanceof CollectUrge && Objects.equals(receiveId, ((CollectUrge) o).receiveId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(receiveId);
    }
}
