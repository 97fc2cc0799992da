/*
 * Persistent configuration naming a table and the column in it that holds a department id, so a
 * department merge knows which fields to rewrite.
 */
package com.jalderia.platform.deptmerge.entity;

import net.cyan.commons.validate.annotation.Require;
import net.cyan.crud.annotation.Unique;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;

/**
 * 部门合并时要转换的表和表中的部门字段
 */
@Entity(table = "PFDEPTMERGECONFIG", keys = "configId")
public class MergeConfig
{
    @Generatable(length = 9)
    private Integer configId;

    /**
     * Required and unique, so each table has at most one configured department field.
     */
    @Require
    @Unique
    @ColumnDescription(type = "varchar(100)")
    private String tableName;

    /**
     * Required: a config without the column name fails validation.
     */
    @Require
    @ColumnDescription(type = "varchar(100)")
    private String deptField;

    public Integer getConfigId()
    {
        return configId;
    }

    public void setConfigId(Integer configId)
    {
        this.configId = configId;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getDeptField()
    {
        return deptField;
    }

    public void setDeptField(String deptField)
    {
        this.deptField = deptField;
    }
}
