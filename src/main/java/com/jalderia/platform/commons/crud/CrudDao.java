package com.jalderia.platform.commons.crud;

import net.cyan.thunwind.dao.GeneralDao;

/**
 * 基础crud读写实体和执行查询所用的dao，由持久化运行时实现
 */
public abstract class CrudDao extends GeneralDao
{
    /**
     * 按主键取实体，找不到返回null
     */
    public <T> T get(Class<T> type, Object... keys) throws Exception
    {
        return super.get(type, keys);
    }
}
