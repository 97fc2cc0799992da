/*
 * Redirects an instance link to the page of its last step, optionally read-only; an unknown
 * instance or missing URL gives a no-error exception.
 */
package com.jalderia.ods.flow;

import com.jalderia.platform.commons.NoErrorException;

import net.cyan.arachne.annotation.Redirect;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 按流程实例打开公文（消息、归档打包和审核中的链接）：转到实例最后一个步骤的办理页面，readOnly时只读
 */
public class OdFlowInstancePage
{
    @Inject
    private OdFlowDao dao;

    @Redirect
    @Service(url = "/ods/flow/instance/{$0}/open")
    public String open(Long instanceId, boolean readOnly) throws Exception
    {
        OdFlowInstance instance = dao.getOdFlowInstance(instanceId);
        // A missing instance and an instance with no last step URL are both reported as a missing
        // document.
        String url = instance == null ? null : OdFlowService.getLastStepUrl(instance);
        if (url == null)
            throw new NoErrorException("公文不存在");

        // The flag is appended with '&', so the last step URL is expected to already carry a query
        // string.
        return readOnly ? url + "&readOnly=true" : url;
    }
}
