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

    /**
     * 修改记录：只写入实体中不为null的字段，其余字段保持已保存的值（如只带主键和状态的实体，见UserInChangeQuery.setState）；
     * 没有这条记录时不做任何修改
     */
    public void update(Object entity) throws Exception
    {
        super.update(entity);
    }

    /**
     * 修改记录的全部字段，为null的字段也写入（页面编辑时被清空的字段）
     */
    public void updateAll(Object entity) throws Exception
    {
        super.update(entity);
    }
}
