/*
 * Abstract DAO whose abstract methods the ORM implements from their annotations: a key lookup of a
 * template and two OQL queries sorted by orderId. PrintService picks between the business query
 * and the department query.
 */
package com.jalderia.ods.print;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * 打印模板的数据库操作
 */
public abstract class PrintDao extends GeneralDao
{
    @LoadByKey
    public abstract PrintTemplate getPrintTemplate(Integer templateId) throws Exception;

    /**
     * 业务的打印模板
     */
    @OQL("select t from PrintTemplate t where businessId=:1 order by orderId")
    public abstract List<PrintTemplate> getBusinessTemplates(Integer businessId) throws Exception;

    /**
     * 部门某类流程的不属于业务的打印模板，包括所有部门通用的和不限流程类型的模板
     */
    @OQL("select t from PrintTemplate t where businessId is null and (deptId=:1 or deptId is null) " +
            "and (type=:2 or type is null) order by orderId")
    public abstract List<PrintTemplate> getDeptTemplates(Integer deptId, String type) throws Exception;
}
