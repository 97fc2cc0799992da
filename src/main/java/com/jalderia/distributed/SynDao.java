/*
 * Finds the sync DAO bound to a named database through Tools.getBean, and writes node settings
 * into that database as Config rows. Each setter builds a new Config with a fixed config name and
 * the value as text, then passes it to the inherited save.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Config;
import com.jalderia.platform.commons.Tools;

/**
 * 分布式同步数据库操作
 *
 */

public abstract class SynDao extends DistributeBaseDao
{
    /**
     * 获取指定数据库的同步dao
     *
     * @param dbName 目标数据库名称
     */
    public static SynDao getDao(String dbName) throws Exception
    {
        return Tools.getBean(SynDao.class, dbName);
    }

    /**
     * 设置远程系统的系统编码
     *
     * @param systemCode 系统编码
     */
    public void setSystemCode(Integer systemCode) throws Exception
    {
        Config config = new Config();
        config.setConfigName("SYSTEMCODE");
        // Unboxing a null systemCode here throws NullPointerException before anything is saved,
        // and the same holds for nodeNo below.
        config.setConfigValue(Integer.toString(systemCode));
        save(config);
    }

    /**
     * 设置远程数据库的节点号
     *
     * @param nodeNo 节点号
     */
    public void setNodeNo(Integer nodeNo) throws Exception
    {
        Config config = new Config();
        config.setConfigName("DISTRIBUTED_NODE_NO");
        config.setConfigValue(nodeNo.toString());
        save(config);
    }
}
