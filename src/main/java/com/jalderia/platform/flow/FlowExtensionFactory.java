/*
 * Declares how to obtain the FlowExtension for a given flow component context.
 */
package com.jalderia.platform.flow;

/**
 * 工作流扩展对象工厂，根据流程上下文创建对应的扩展对象
 *
 */
public interface FlowExtensionFactory
{
    FlowExtension getExtension(FlowComponentContext context) throws Exception;
}
