/*
 * Maps document flow types to page addresses and page classes, and builds step addresses. A step's
 * type is taken from its document flow instance, or else from the platform flow instance's tag.
 * Most methods are static; only getStepUrl(Long) and getDao use the injected DAO.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.flow.FlowApi;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.flow.SystemFlowStep;

import net.cyan.arachne.PageClass;
import net.cyan.nest.annotation.Inject;

/**
 * 公文流程的服务：流程页面的类和地址，公文流程的存储
 */
public class OdFlowService
{
    @Inject
    private OdFlowDao dao;

    public OdFlowDao getDao()
    {
        return dao;
    }

    /**
     * The page of a flow type, served at /ods/flow/type.
     */
    public static String getPageUrl(String type)
    {
        // For example, type "send" gives "/ods/flow/send".
        return "/ods/flow/" + type;
    }

    public static Class<? extends OdFlowPage> getFlowPageClass(String type)
    {
        PageClass pageClass = PageClass.getClassInfo(getPageUrl(type));
        // Null when no page is registered at that address; asSubclass throws ClassCastException
        // when the registered page is not an OdFlowPage.
        return pageClass == null ? null : pageClass.getType().asSubclass(OdFlowPage.class);
    }

    public static String getStepUrl(Long stepId, String type)
    {
        // For example, step 15 of type "send" gives "/ods/flow/send?stepId=15".
        return getPageUrl(type) + "?stepId=" + stepId;
    }

    /**
     * The page of a step, of the type of its flow instance.
     */
    public String getStepUrl(Long stepId) throws Exception
    {
        SystemFlowStep step = OdSystemFlowDao.getInstance().getFlowStep(stepId);
        if (step == null)
            return null;

        OdFlowInstance instance = dao.getOdFlowInstance(step.getInstanceId());
        // The document flow instance's type is tried first; the flow tag is the fallback, which
        // OdFlowStartContext sets to the same type.
        if (instance != null)
            return getStepUrl(stepId, instance.getType());

        SystemFlowInstance systemInstance = OdSystemFlowDao.getInstance().getFlowInstance(step.getInstanceId());
        return systemInstance == null ? null : getStepUrl(stepId, systemInstance.getFlowTag());
    }

    public static String getFirstStepUrl(OdFlowInstance instance) throws Exception
    {
        Long stepId = FlowApi.getFirstStepId(instance.getInstanceId(), OdSystemFlowDao.getInstance());
        // Null when the instance has no step.
        return stepId == null ? null : getStepUrl(stepId, instance.getType());
    }

    public static String getLastStepUrl(OdFlowInstance instance) throws Exception
    {
        Long stepId = FlowApi.getLastStepId(instance.getInstanceId(), OdSystemFlowDao.getInstance());
        return stepId == null ? null : getStepUrl(stepId, instance.getType());
    }
}
