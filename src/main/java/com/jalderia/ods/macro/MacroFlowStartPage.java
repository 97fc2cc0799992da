package com.jalderia.ods.macro;

import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 宏观事务的启动：MacroFlowInstanceQuery的发起按钮（startFlow）按业务标记启动宏流程和本部门的公文流程，
 * 返回公文流程第一步的地址
 */
@Service(url = "/ods/macro/start")
public class MacroFlowStartPage
{
    @Inject
    private MacroSerivce serivce;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Starts the macro business of the tag for a department of the current user (its own business
     * or the nearest upper department's); the address of the first step of the department's
     * document flow. A test start (the business page's test button) marks the flows as tests.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public String start(String businessTag, Integer deptId, Boolean test) throws Exception
    {
        // Without a department, the user's current department is used.
        if (deptId == null)
            deptId = userOnlineInfo.getDeptId();
        // Users who are not admins may only start for departments in their own department list;
        // admins may start for any department.
        if (!userOnlineInfo.getDeptIds().contains(deptId) && !userOnlineInfo.isAdmin())
            throw new NoErrorException("common.no_auth_record");

        // If no business is found for the tag and department, the request ends with a message and
        // no flow is started.
        MacroBusiness business = serivce.getMacroBusiness(deptId, businessTag);
        if (business == null)
            throw new NoErrorException("com.jalderia.ods.macro.business_not_exists");

        BusinessContext businessContext = new BusinessContext();
        businessContext.setUser(userOnlineInfo);
        businessContext.put("ip", userOnlineInfo.getIp());
        businessContext.setBusinessDeptId(deptId);

        MacroFlowStartContext context = MacroFlowStartContext.create();
        context.setBusinessId(business.getBusinessId());
        context.setBusinessContext(businessContext);
        // A missing test flag means a normal start.
        context.setTest(test != null && test);
        context.start();

        // Read after start(), which starts the document flow whose first step is returned.
        OdFlowStartContext odContext = context.getOdFlowStartContext();
        return OdFlowService.getStepUrl(odContext.getStepId(), odContext.getFlowTag());
    }
}
