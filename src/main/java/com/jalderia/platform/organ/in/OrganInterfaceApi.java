/*
 * Client for the remote organization interface. The framework implements both calls as GET
 * requests that page through departments or users, each page fetched with the previous page's next
 * token.
 */
package com.jalderia.platform.organ.in;

import com.jalderia.in.ListResult;
import com.jalderia.in.client.BaseInterfaceClient;

import net.cyan.nest.restful.Call;
import net.cyan.nest.restful.HttpMethod;
import net.cyan.nest.restful.Param;

public abstract class OrganInterfaceApi extends BaseInterfaceClient
{
    /**
     * Sent with every call as the count parameter, 200 unless changed through setCount.
     */
    @Param
    private Integer count = 200;

    public Integer getCount()
    {
        return count;
    }

    public void setCount(Integer count)
    {
        this.count = count;
    }

    @Call(path = "/interface/organ/depts", method = HttpMethod.GET)
    public abstract ListResult<DeptInfo> getDeptInfoList(@Param("nextToken") String nextToken) throws Exception;

    @Call(path = "/interface/organ/users", method = HttpMethod.GET)
    public abstract ListResult<UserInfo> getUserInfoList(@Param("nextToken") String nextToken) throws Exception;
}
