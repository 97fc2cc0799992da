/*
 * Rebuilds the current flow step's form, signature and attachment backups through
 * EoaOperateService, and exposes this as a transactional service endpoint. The endpoint reads the
 * flow context of the current request and passes it to the public overload. That overload tags
 * every backup with the instance id, the step id and the logged-in user inherited from OdFlowPage.
 */
package com.jalderia.ods.e_oa.transform;

import com.jalderia.ods.e_oa.service.EoaOperateService;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowComponentContext;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

@Service
public class EoaExtensionPage extends OdFlowPage
{
    @Inject
    private EoaOperateService eoaOperateService;

    /**
     * 重置当前流程步骤的稿纸、签章和附件备份，成功返回true
     */
    @Service(url = "/od/eoa/reset/sign")
    @Transactional
    public boolean resetFileSign()
    {
        try
        {
            FlowComponentContext context = getFlowComponentContext();
            resetFileSign(context);
            return true;
        }
        catch (Exception e)
        {
            // A failure in any of the three backup calls is logged and reported to the caller as
            // false instead of being rethrown.
            Tools.log(e);
        }

        return false;
    }

    /**
     * 为传入的流程上下文重新生成稿纸、签章和附件备份
     */
    public void resetFileSign(FlowComponentContext flowComponentContext) throws Exception
    {
        // The form, sign and attachment backups are created in this order, and an exception from
        // one skips the ones after it.
        eoaOperateService.createNewFormBak(flowComponentContext.getInstanceId(), userOnlineInfo.getUserId(),
                flowComponentContext.getStepId(),flowComponentContext.getFormContext());
        eoaOperateService.createNewSignBak(flowComponentContext.getInstanceId(), userOnlineInfo.getUserId(),
                flowComponentContext.getStepId());
        eoaOperateService.createNewAttachmentBak(flowComponentContext.getInstanceId(), userOnlineInfo.getUserId(),
                flowComponentContext.getStepId());
    }
}
