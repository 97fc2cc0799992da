package com.jalderia.platform.flow;

import net.cyan.commons.annotation.ParamName;

/**
 * 催办规则接口，需要实现此接口
 *
 */
public interface FlowStepNotifyRule
{
    /**
     * 检测
     *
     * @param context 流程上下文信息
     * @return 如果不满足催办规则，返回null, 如果满足，返回的是提示文字
     */
    public String check(@ParamName("context")FlowStepNotifyContext context);
}
