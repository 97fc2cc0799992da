/*
 * Data access for time-limit entries; the annotated OQL backs the abstract method and returns all
 * entries ordered by orderId.
 */
package com.jalderia.ods.archive;

import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

public abstract class ArchiveTimeLimitDao extends GeneralDao
{
    @OQL("select t from ArchiveTimeLimit t order by orderId")
    public abstract List<ArchiveTimeLimit> getTimeLimits();
}
