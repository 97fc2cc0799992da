package com.jalderia.distributed;

/**
 * Callback for data initialisation progress; setTableCount is called once before the per-table
 * setTable calls.
 */
public interface DataInitListener
{
    /**
     * 设置数据库表的数量
     *
     * @param count 数据库表的数量
     */
    void setTableCount(int count);

    /**
     * 设置当前要初始化的表名称
     *
     * @param tableName 表名称
     */
    void setTable(String tableName);

    /**
     * 设置要显示的信息
     *
     * @param state       状态代码
     * @param description 描述
     */
    void setState(String state, String description);
}
