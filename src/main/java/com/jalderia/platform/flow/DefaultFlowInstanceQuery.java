package com.jalderia.platform.flow;

import net.cyan.arachne.annotation.Service;

/**
 * 默认的流程实例查询
 */
@Service(url = "/flow/instance/query")
public class DefaultFlowInstanceQuery extends FlowInstanceQuery<SystemFlowInstance>
{
}
