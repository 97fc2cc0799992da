/*
 * Persistent name-value pair of system configuration in table PFCONFIG, keyed by configName.
 * Tools.getConfig and Tools.setConfig read and write these rows through CommonDao.
 */
package com.jalderia.platform.commons;

import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;

/**
 * 系统配置参数，按名称保存一个字符串值
 */
@Entity(table = "PFCONFIG", keys = "configName")
public class Config
{
    /**
     * 参数名称
     */
    @ColumnDescription(type = "varchar(250)")
    private String configName;

    /**
     * 参数值
     */
    @ColumnDescription(type = "varchar(4000)")
    private String configValue;

    public Config()
    {
    }

    public String getConfigName()
    {
        return configName;
    }

    public void setConfigName(String configName)
    {
        this.configName = configName;
    }

    /**
     * Values are limited to 4000 characters and names to 250 by their column types.
     */
    public String getConfigValue()
    {
        return configValue;
    }

    public void setConfigValue(String configValue)
    {
        this.configValue = configValue;
    }
}
