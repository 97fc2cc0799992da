/*
 * Extends OrganDao with a lookup of a user's pending change record, the one in state 0.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.platform.organ.OrganDao;

import net.cyan.thunwind.annotation.OQL;

public abstract class OrganApiDao extends OrganDao
{
    @OQL("select u from UserInChange u where userId=:1 and state=0")
    public abstract UserInChange getUserInChange(Integer userId) throws Exception;
}
