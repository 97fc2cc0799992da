/*
 * Serves the flow control page under the audit URL, rendering the audit-specific template for a
 * flow instance in place of the base page.
 */
package com.jalderia.platform.audit;

import com.jalderia.platform.flow.FlowControlPage;

import net.cyan.arachne.annotation.Service;

@Service(url = "/audit/flow/control")
public class AuditFlowControlPage extends FlowControlPage
{
    /**
     * 重写FlowControlPage页面
     * @return 审核使用的流程控制页面
     */
    @Override
    @Service(url = "/audit/flow/control/instance/{instanceId}")
    public String show()
    {
        return "/platform/audit/control.ptl";
    }
}
