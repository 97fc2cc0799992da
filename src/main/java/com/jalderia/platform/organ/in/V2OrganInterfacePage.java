/*
 * Publishes the inherited department and user list methods at v2 interface URLs. Each method maps
 * both a full path and an increment path to the same superclass call, so both paths return the
 * same result for the same nextToken and count.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.in.Interface;
import com.jalderia.in.ListResult;

import net.cyan.arachne.annotation.Service;

/**
 * v2版本的机构、用户接口
 **/
@Interface
@Service
public class V2OrganInterfacePage extends OrganInterfacePage
{
    @Override
    @Service(url = {"/interface/v2/organ/depts", "/interface/v2/organ/incrementdepts"})
    @Interface
    public ListResult<DeptInfo> getDepts(String nextToken, int count) throws Exception
    {
        return super.getDepts(nextToken, count);
    }

    @Override
    @Service(url = {"/interface/v2/organ/users", "/interface/v2/organ/incrementusers"})
    @Interface
    public ListResult<UserInfo> getUsers(String nextToken, int count) throws Exception
    {
        return super.getUsers(nextToken, count);
    }
}
