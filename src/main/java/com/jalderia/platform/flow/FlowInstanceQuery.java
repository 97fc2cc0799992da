package com.jalderia.platform.flow;

/**
 * TODO
 */
public class FlowInstanceQuery<T extends SystemFlowInstance>
{
}
