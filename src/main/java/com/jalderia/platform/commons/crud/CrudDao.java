/*
 * Passes get and update to GeneralDao unchanged and adds updateAll, which also stores nulls.
 * updateAll notes the entity's null non-key columns, runs the partial update, then issues one OQL
 * update that sets those columns to null on the row matched by the key fields.
 */
package com.jalderia.platform.commons.crud;

import java.util.ArrayList;
import java.util.List;

import net.cyan.thunwind.dao.GeneralDao;
import net.cyan.thunwind.map.ColumnMap;
import net.cyan.thunwind.map.EntityMap;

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
        // update gives the fields that are null their stored values, so those are set to null after it
        EntityMap<?> entityMap = getManager().getEntityMap(entity.getClass());
        List<ColumnMap> cleared = new ArrayList<ColumnMap>();
        for (ColumnMap column : entityMap.getMembers(ColumnMap.class))
        {
            // Key fields are left out, so the where clause below still has its values and no key
            // is set to null.
            if (column.get(entity) == null && !entityMap.getKeyFields().contains(column))
                cleared.add(column);
        }

        super.update(entity);
        // With no null column, the partial update has already written everything, so no second
        // statement runs.
        if (cleared.isEmpty())
            return;

        StringBuilder oql = new StringBuilder("update ").append(entityMap.getType().getName()).append(" t set ");
        for (ColumnMap column : cleared)
        {
            column.set(entity, null);
            // The first column gets no comma, so two cleared columns a and b give "set t.a = null,
            // t.b = null".
            oql.append(column == cleared.get(0) ? "" : ", ").append("t.").append(column.getField()).append(" = null");
        }
        List<Object> keys = new ArrayList<Object>();
        for (ColumnMap key : entityMap.getKeyFields())
        {
            keys.add(key.get(entity));
            // Parameters are numbered by position, so keys id and no give "where t.id = :1 and
            // t.no = :2", in the same order as the values passed below.
            oql.append(keys.size() == 1 ? " where " : " and ").append("t.").append(key.getField()).append(" = :")
                    .append(keys.size());
        }
        executeOql(oql.toString(), keys.toArray());
    }
}
