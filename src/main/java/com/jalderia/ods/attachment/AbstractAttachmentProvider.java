/*
 * Base for attachment providers that need the flow instance and its flow page. init records the
 * instance and step ids. The two getters then load and cache the instance from the DAO and the
 * page bean chosen by the instance's type. init must run before either getter, and a later init
 * call replaces the ids but leaves both caches as they are.
 */
package com.jalderia.ods.attachment;

import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.platform.commons.Tools;

import net.cyan.arachne.PageClass;
import net.cyan.nest.annotation.Inject;

/**
 * 相关材料提供功能的基类
 *
 */
public abstract class AbstractAttachmentProvider implements OdAttachmentProvider
{
    /**
     * 公文流程数据访问对象
     */
    @Inject
    protected OdFlowDao dao;

    /**
     * 公文流程实例
     */
    private OdFlowInstance odFlowInstance;

    /**
     * 流程页面对象
     */
    private OdFlowPage flowPage;

    /**
     * 流程实例ID
     */
    protected Long instanceId;

    /**
     * 流程步骤ID
     */
    protected Long stepId;

    public void init(Long instanceId, Long stepId) throws Exception
    {
        this.instanceId = instanceId;
        this.stepId = stepId;
    }

    protected OdFlowInstance getOdFlowInstance() throws Exception
    {
        if (odFlowInstance == null)
        {
            odFlowInstance = dao.getOdFlowInstance(instanceId);
        }

        return odFlowInstance;
    }

    protected OdFlowPage getFlowPage() throws Exception
    {
        if (flowPage == null)
        {
            // The page class is looked up by /ods/flow/ plus the instance type, and the bean is
            // given the step id before it is cached.
            PageClass pageClass = PageClass.getClassInfo("/ods/flow/" + getOdFlowInstance().getType());

            flowPage = (OdFlowPage) Tools.getBean(pageClass.getType());
            flowPage.setStepId(stepId);
        }

        return flowPage;
    }
}
