/*
 * Builds grouped statistics over entity E. initStats registers named expressions and a group field
 * once, and createQueryString turns them into a select new map query whose rows map each stat name
 * to its value. Both query building and loading call checkStats first, so the stats exist before
 * any query runs.
 */
package com.jalderia.platform.commons.crud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.cyan.arachne.annotation.Service;

/**
 * 对实体E分组统计的crud：统计项是命名的表达式，按分组字段分组，每行记录是统计项名称到值的Map
 */
@Service
public abstract class BaseStatCrud<E> extends BaseQueryCrud<E, Object>
{
    /**
     * Insertion order is kept, and it fixes the order of the select items. Adding an existing name
     * again replaces its expression in the same position.
     */
    private final Map<String, String> stats = new LinkedHashMap<String, String>();

    private String groupField;

    private boolean statsInited;

    /**
     * 设置统计项、关联、分组和排序
     */
    protected abstract void initStats() throws Exception;

    /**
     * 加一个统计项
     *
     * @param name       统计项的名称，即记录中的键
     * @param expression 统计的表达式，如count(distinct usr)
     */
    public void addStat(String name, String expression)
    {
        stats.put(name, expression);
    }

    public Map<String, String> getStats()
    {
        return stats;
    }

    public String getGroupField()
    {
        return groupField;
    }

    /**
     * 分组的字段，多个用逗号分开
     */
    public void setGroupField(String groupField)
    {
        this.groupField = groupField;
    }

    protected void checkStats() throws Exception
    {
        if (!statsInited)
        {
            // The flag is set before initStats runs, so a call back into checkStats from inside
            // initStats does not recurse.
            statsInited = true;
            initStats();
        }
    }

    @Override
    protected String createQueryString() throws Exception
    {
        checkStats();

        StringBuilder buffer = new StringBuilder("select new map(");
        boolean first = true;
        for (Map.Entry<String, String> stat : stats.entrySet())
        {
            if (!first)
                buffer.append(',');
            first = false;
            // For example, addStat("users", "count(distinct usr)") appends "count(distinct usr) as
            // users".
            buffer.append(stat.getValue()).append(" as ").append(stat.getKey());
        }
        buffer.append(") ").append(createFrom());

        String condition = createCondition();
        if (condition != null && condition.trim().length() > 0)
            buffer.append(" where ").append(condition);

        // groupField is appended as it is, so several fields must already be separated by commas.
        if (groupField != null)
            buffer.append(" group by ").append(groupField);

        String orderBy = createOrderBy();
        if (orderBy != null)
            buffer.append(" order by ").append(orderBy);

        return buffer.toString();
    }

    @Override
    protected void loadList() throws Exception
    {
        checkStats();
        super.loadList();
    }
}
