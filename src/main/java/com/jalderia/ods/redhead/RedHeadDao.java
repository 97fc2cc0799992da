package com.jalderia.ods.redhead;

import java.util.Collection;
import java.util.List;

import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 红头文的查询
 */
public abstract class RedHeadDao extends GeneralDao
{
    /**
     * 部门可以使用的红头文
     */
    @OQL("select r from RedHead r where deptId in :1 order by orderId")
    public abstract List<RedHead> getRedHeads(Collection<Integer> deptIds) throws Exception;

    /**
     * 名称包含关键字的红头文
     */
    @OQL("select r from RedHead r where deptId in :1 and redHeadName like '%'||:2||'%' order by orderId")
    public abstract List<RedHead> getRedHeadsByName(Collection<Integer> deptIds, String keyword) throws Exception;
}
