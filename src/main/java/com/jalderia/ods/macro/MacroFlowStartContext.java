/*
 * Starts a macro flow and, in the same transaction, the department-internal document flow it
 * wraps. start runs the base start, addresses the step to the business department, finds that
 * department's start business and runs an OdFlowStartContext for it. It then records the links
 * between the two flows: the business tag on the document, a NOTSTARTED MacroFlowInstance, the
 * instance–document pair, and a first MacroNode in DEALING state. businessId must be set before
 * start, because the flow id, form id and business tag all come from the lazily loaded
 * MacroBusiness.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowStartContext;
import com.jalderia.platform.flow.SystemFlowDao;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.SimpleDeptInfo;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.FlowStep;

/**
 * 转为宏观事务的办件启动上下文
 */
public class MacroFlowStartContext extends FlowStartContext
{
    @Inject
    protected MacroDao dao;

    /**
     * Returned by createSystemFlowDao as the base context's flow storage; start also saves the
     * edited step through it.
     */
    @Inject
    private MacroSystemFlowDao macroSystemFlowDao;

    @Inject
    private MacroSerivce serivce;

    @Inject
    protected UserOnlineInfo userOnlineInfo;

    /**
     * Id of the MacroBusiness to start; getBusiness loads that business from it.
     */
    private Integer businessId;

    /**
     * Cache for getBusiness; stays null until first read with a businessId set.
     */
    private MacroBusiness business;

    /**
     * 启动单位内部办理的印件的上下文
     */
    private OdFlowStartContext odFlowStartContext;

    public MacroFlowStartContext()
    {
        setFlowTag("macro");
    }

    public static MacroFlowStartContext create() throws Exception
    {
        return create(MacroFlowStartContext.class);
    }

    @Override
    protected SystemFlowDao createSystemFlowDao() throws Exception
    {
        return macroSystemFlowDao;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public MacroBusiness getBusiness() throws Exception
    {
        // Loads the business once and caches it. With no businessId this returns null, so
        // getIeFlowId and getIeFormId then throw NullPointerException.
        if (business == null)
        {
            Integer businessId = getBusinessId();
            if (businessId != null)
            {
                if (business == null)
                {
                    business = dao.getMacroBusiness(businessId);
                }
            }
        }

        return business;
    }

    @Override
    public Integer getIeFlowId() throws Exception
    {
        // The flow to run comes from the business's configuration, not from the caller.
        return getBusiness().getFlowId();
    }

    @Override
    public Integer getIeFormId() throws Exception
    {
        return getBusiness().getFormId();
    }

    public OdFlowStartContext getOdFlowStartContext()
    {
        // Null until start has run.
        return odFlowStartContext;
    }

    @Override
    @Transactional
    public void start() throws Exception
    {
        // The base start runs before the step, business context and instance id are read below.
        super.start();

        Integer deptId = getBusinessContext().getBusinessDeptId();

        FlowStep step = getFlowContext().getStep();
        // Addresses the step to the department as a whole: the receiver is '@' followed by its id,
        // e.g. department 12 gives @12.
        step.setReceiver("@" + deptId);
        step.setReceiverName(getBusinessContext().getBusinessDeptName());

        // Saved because the receiver fields changed after the base start.
        macroSystemFlowDao.updateStep(step);

        // Finds the business this department uses to start the macro business at this node. If
        // none exists, start aborts with the message key business_not_exists.
        BusinessModel businessModel = serivce.getStartBusiness(deptId, getBusiness().getBusinessTag(), step.getNodeId(),
                userOnlineInfo);
        if (businessModel == null)
            throw new NoErrorException("com.jalderia.ods.macro.business_not_exists");

        // The inner start shares this start's business context and test flag, so the document flow
        // runs for the same department.
        odFlowStartContext = Tools.getBean(OdFlowStartContext.class);
        odFlowStartContext.setBusinessId(businessModel.getBusinessId());
        odFlowStartContext.setTest(test);
        odFlowStartContext.setBusinessContext(getBusinessContext());
        odFlowStartContext.start();

        Long documentId = odFlowStartContext.getDocumentId();

        OfficeDocument document = odFlowStartContext.getDocument();
        // Uses the business field directly, since getBusiness has already loaded it above.
        document.setBusinessTag(business.getBusinessTag());
        dao.update(document);

        // The macro instance reuses this flow's instance id and stores the inner document flow's
        // instance id as startInstanceId, which links the two flows.
        MacroFlowInstance flowInstance = new MacroFlowInstance();
        flowInstance.setInstanceId(getInstanceId());
        flowInstance.setBusinessId(getBusinessId());
        flowInstance.setDeptId(getBusinessContext().getBusinessDeptId());
        flowInstance.setState(MacroFlowInstanceState.NOTSTARTED);
        flowInstance.setStartTime(new Date());
        flowInstance.setBusinessTag(getBusiness().getBusinessTag());
        flowInstance.setDocumentId(documentId);
        flowInstance.setStartInstanceId(odFlowStartContext.getInstanceId());

        // When getParentDept(2) finds no such parent, areaDeptId stays unset.
        SimpleDeptInfo areaDept = getBusinessContext().getBusinessDept().getParentDept(2);
        if(areaDept != null)
            flowInstance.setAreaDeptId(areaDept.getDeptId());

        dao.add(flowInstance);

        // Links the document to the macro instance in a separate record.
        MacroFlowInstanceDocument flowInstanceDocument = new MacroFlowInstanceDocument();
        flowInstanceDocument.setDocumentId(documentId);
        flowInstanceDocument.setInstanceId(flowInstance.getInstanceId());
        dao.add(flowInstanceDocument);

        // The first node is the starting department at the start step, already DEALING. It points
        // at its document flow instance and the step id.
        MacroNode node = new MacroNode();
        node.setDeptId(deptId);
        node.setDeptName(businessContext.getBusinessDeptName());
        node.setInstanceId(flowInstance.getInstanceId());
        node.setOdInstanceId(odFlowStartContext.getInstanceId());
        node.setNodeCode(step.getNodeId());
        node.setNodeName(step.getNodeName());
        node.setDeptId(deptId);
        node.setStepId(Long.valueOf(step.getStepId()));
        node.setStartTime(new Date());
        node.setState(MacroNodeState.DEALING);

        dao.add(node);

        // Copies the short name only when the business has one and the document flow does not, so
        // an existing name is kept.
        if (!StringUtils.isEmpty(getBusiness().getSimpleName()))
        {
            OdFlowInstance instance = odFlowStartContext.getOdFlowInstance();
            if (StringUtils.isEmpty(instance.getSimpleName()))
            {
                instance.setSimpleName(getBusiness().getSimpleName());
                dao.update(instance);
            }
        }
    }
}
