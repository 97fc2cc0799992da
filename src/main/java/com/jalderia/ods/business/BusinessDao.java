/*
 * Looks up businesses through a query declared on an abstract method.
 */
package com.jalderia.ods.business;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 业务的存储
 */
public abstract class BusinessDao extends GeneralDao
{
    /**
     * Only rows with state 1 are returned, sorted by unit and then orderId; the two collections
     * bind to :1 and :2 and the tag to :3.
     */
    @OQL("select b from BusinessModel b where b.deptId in :1 and b.type.type in :2 and b.tag=:3 and b.state=1 " +
            "order by b.deptId, b.orderId")
    public abstract List<BusinessModel> getBusinesses(Collection<Integer> deptIds, Collection<String> types,
                                                      BusinessTag tag) throws Exception;
}
