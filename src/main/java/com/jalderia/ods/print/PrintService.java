/*
 * Chooses the print templates for a document flow. When a business id is given and that business
 * has any templates, those are used. Otherwise the department's templates for the flow type are
 * used, both coming through PrintDao.
 */
package com.jalderia.ods.print;

import java.util.List;

import net.cyan.nest.annotation.Inject;

/**
 * 查找公文流程使用的打印模板
 */
public class PrintService
{
    @Inject
    private PrintDao dao;

    /**
     * 流程可以使用的打印模板：业务设置了模板时使用业务的模板，否则使用部门此类流程的模板
     *
     * @param businessId 业务id，可以为空
     * @param deptId     流程所属部门
     * @param type       流程类型，如send、receive
     * @return 打印模板，按排序号排列
     * @throws Exception 数据库操作异常
     */
    public List<PrintTemplate> getPrintTemplates(Integer businessId, Integer deptId, String type) throws Exception
    {
        if (businessId != null)
        {
            List<PrintTemplate> templates = dao.getBusinessTemplates(businessId);
            // An empty business list falls through to the department query: business 7 with no
            // templates returns getDeptTemplates(deptId, type). The list returned by the DAO is
            // assumed to be non-null.
            if (!templates.isEmpty())
                return templates;
        }

        return dao.getDeptTemplates(deptId, type);
    }

    /**
     * Plain key lookup delegated to PrintDao.
     */
    public PrintTemplate getPrintTemplate(Integer templateId) throws Exception
    {
        return dao.getPrintTemplate(templateId);
    }
}
