/*
 * Contract for supplying a FlowComponent for a given FlowComponentContext.
 */
package com.jalderia.platform.flow;

public interface FlowComponentProvider
{
    FlowComponent getComponent(FlowComponentContext context) throws Exception;
}
