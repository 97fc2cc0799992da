package com.jalderia.ods.macro;

import com.jalderia.platform.flow.FlowComponent;

/**
 * 宏流程的扩展接口
 */
public interface MacroFlowComponent extends FlowComponent<MacroFlowComponentContext>
{
}
