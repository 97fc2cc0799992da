/*
 * Data access for delegation records. An OQL query lists a consigner's records in a given state
 * that are active at a time, newest start first. getAvailableConsignation takes the first
 * available record that covers the requested modules.
 */
package com.jalderia.platform.consignation;

import java.util.Date;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 委托设置的数据访问
 *
 */
public abstract class ConsignationDao extends GeneralDao
{
    public ConsignationDao()
    {
    }

    /**
     * 委托人在某个时间可用的委托设置，按开始时间从新到旧
     */
    @OQL("select c from Consignation c where c.consigner = :1 and c.state = :2 and c.startTime <= :3 " +
            "and (c.endTime is null or c.endTime >= :3) order by c.startTime desc")
    public abstract List<Consignation> getConsignations(Integer consigner, ConsignationState state, Date time)
            throws Exception;

    /**
     * 委托人在某个时间可用的、委托了这些模块的委托设置，没有时返回null
     *
     * @param consigner 委托人
     * @param time      时间
     * @param modules   模块，为空表示所有模块
     * @return 委托设置
     * @throws Exception 数据库异常
     */
    public Consignation getAvailableConsignation(Integer consigner, Date time, String[] modules) throws Exception
    {
        // Results are ordered by start time descending, so the most recently started covering
        // record wins. A record counts as active when it has started and either has no end or ends
        // at or after the time.
        for (Consignation consignation : getConsignations(consigner, ConsignationState.available, time))
        {
            if (consignation.containsModules(modules))
                return consignation;
        }

        // Reached when no available record covers the modules.
        return null;
    }
}
