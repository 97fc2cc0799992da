package com.jalderia.ods.macro;

import com.jalderia.platform.flow.FlowComponentContext;

/**
 * 宏流程的功能接口的上下文对象
 */
public interface MacroFlowComponentContext extends FlowComponentContext
{
}
