/*
 * A post held by a user in one department, stored in PFUSERSTATION with user, department and post
 * ids as the key. UserDept.stations loads these rows through the shared user and department
 * columns, and only the post itself is mapped as an object.
 */
package com.jalderia.platform.organ;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.ToOne;

/**
 * 用户在一个部门中的岗位
 */
@Entity(table = "PFUSERSTATION", keys = {"userId", "deptId", "stationId"})
public class UserStation
{
    private Integer userId;

    private Integer deptId;

    // Key column and the STATIONID join to Station; the same post may be held once in each
    // department of a user.
    private Integer stationId;

    @NotSerialized
    @ToOne("STATIONID")
    private Station station;

    public UserStation()
    {
    }

    public UserStation(Integer userId, Integer deptId, Integer stationId)
    {
        this.userId = userId;
        this.deptId = deptId;
        this.stationId = stationId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getStationId()
    {
        return stationId;
    }

    public void setStationId(Integer stationId)
    {
        this.stationId = stationId;
    }

    public Station getStation()
    {
        return station;
    }

    public void setStation(Station station)
    {
        this.station = station;
    }
}
