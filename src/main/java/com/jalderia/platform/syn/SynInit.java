/*
 * Static helper that registers one table for change tracking. It describes the table with insert,
 * update and delete triggers, attaches that description to a synchronization structure bound to
 * the given source database and schema, and asks the structure to create its tables.
 */
package com.jalderia.platform.syn;

import java.util.Arrays;

import net.cyan.datasyn.SynchronizedInfo;
import net.cyan.datasyn.SynchronizedStruct;

/**
 * 数据同步的初始化：为一张表建立变化记录表（同步模式下的同名表），表中的记录增删改时，
 * 在变化记录表中记下主键、变化的动作（1新增，2修改，3删除）和时间，由同步任务读取处理后删除
 *
 */
public final class SynInit
{
    /**
     * Private constructor; the class only offers the static initTable.
     */
    private SynInit()
    {
    }

    /**
     * 初始化一张表的变化记录
     *
     * @param tableName 表名
     * @param dbName    数据库的名称，为空时为默认数据库
     * @param schema    保存变化记录的模式，如NODE_SYN_S
     * @throws Exception 数据库异常
     */
    public static void initTable(String tableName, String dbName, String schema) throws Exception
    {
        SynchronizedInfo table = new SynchronizedInfo();
        table.setTable(tableName);
        table.setTriggerList(Arrays.asList("insert", "update", "delete"));

        SynchronizedStruct struct = new SynchronizedStruct();
        struct.setSource(dbName);
        struct.setSynSchema(schema);
        struct.getTables().add(table);
        struct.initTables();
    }
}
