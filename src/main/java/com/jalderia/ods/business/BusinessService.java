package com.jalderia.ods.business;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * 业务的服务：列出一个单位可以选用的业务
 */
public class BusinessService
{
    @Inject
    private BusinessDao dao;

    /**
     * The published businesses of the given types and tag, of the department and the authorised
     * departments, by department and order.
     */
    public List<BusinessModel> getSelectableBusinesses(Integer deptId, String[] types, BusinessTag tag,
                                                       Collection<Integer> authDeptIds) throws Exception
    {
        // The own department comes first, then the authorised ones; a repeated id does not repeat
        // rows, since the query uses in.
        List<Integer> deptIds = new ArrayList<Integer>();
        if (deptId != null)
            deptIds.add(deptId);
        if (authDeptIds != null)
            deptIds.addAll(authDeptIds);
        // With no department there is nothing to match, so an empty list is returned without
        // querying.
        if (deptIds.isEmpty())
            return new ArrayList<BusinessModel>();

        return dao.getBusinesses(deptIds, Arrays.asList(types), tag);
    }
}
