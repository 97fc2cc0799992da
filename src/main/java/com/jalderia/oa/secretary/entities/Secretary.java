/*
 * Persistent entity for the table OASECRETARY, keyed by leaderId, so there is one row per leader.
 * It pairs the leader's and the secretary's ids with User objects joined through the LEADERID and
 * SECRETARYID columns.
 */
package com.jalderia.oa.secretary.entities;

import com.jalderia.platform.organ.User;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 领导的秘书，一个领导一条
 */
@Entity(table = "OASECRETARY", keys = "leaderId")
public class Secretary
{
    /**
     * 领导
     */
    private Integer leaderId;

    /**
     * This User is joined through LEADERID, which matches leaderId.
     */
    @NotSerialized
    @ToOne("LEADERID")
    private User leader;

    /**
     * 秘书
     */
    private Integer secretaryId;

    /**
     * This User is joined through SECRETARYID. Several leaders may point to the same secretary,
     * since only leaderId is the key.
     */
    @NotSerialized
    @ToOne("SECRETARYID")
    private User secretary;

    public Integer getLeaderId()
    {
        return leaderId;
    }

    /**
     * leaderId is the key, so changing it addresses a different row.
     */
    public void setLeaderId(Integer leaderId)
    {
        this.leaderId = leaderId;
    }

    public User getLeader()
    {
        return leader;
    }

    public void setLeader(User leader)
    {
        this.leader = leader;
    }

    public Integer getSecretaryId()
    {
        return secretaryId;
    }

    public void setSecretaryId(Integer secretaryId)
    {
        this.secretaryId = secretaryId;
    }

    public User getSecretary()
    {
        return secretary;
    }

    public void setSecretary(User secretary)
    {
        this.secretary = secretary;
    }
}
