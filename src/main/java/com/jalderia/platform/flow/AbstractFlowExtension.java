/*
 * Base class for flow extensions. It keeps the context passed to initExtension so that the getters
 * can reach the flow context, instance id and step id. It adds no actions, leaves forward and down
 * returning null, and routes execute to its own public methods by reflection. initExtension must
 * run first, since the getters dereference the stored context.
 */
package com.jalderia.platform.flow;

import java.lang.reflect.Method;
import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.FlowContext;

/**
 * 流程扩展的基类：记住初始化时的上下文，不增加操作，不改变forward，按路径调用扩展对象的同名公开方法
 */
public abstract class AbstractFlowExtension extends AbstractFlowComponent<FlowComponentContext>
        implements FlowExtension<FlowComponentContext>
{
    /**
     * The context the extension was initialised with.
     */
    protected FlowComponentContext context;

    public FlowComponentContext getContext()
    {
        return context;
    }

    public FlowContext getFlowContext() throws Exception
    {
        return context.getFlowContext();
    }

    public Long getInstanceId()
    {
        return context.getInstanceId();
    }

    public Long getStepId()
    {
        return context.getStepId();
    }

    public void initActions(List<Action> actions, FlowComponentContext context) throws Exception
    {
    }

    public String forward(String name, FlowComponentContext context) throws Exception
    {
        return null;
    }

    /**
     * Calls the public method of this extension whose name is the path and whose parameter count
     * matches the arguments; null when there is none.
     */
    public Object execute(String path, Object[] args, FlowComponentContext context) throws Exception
    {
        // A null args array counts as zero arguments, so execute("approve", null, ctx) only
        // matches a public approve() and calls it with an empty array.
        int n = args == null ? 0 : args.length;
        for (Method method : getClass().getMethods())
        {
            // Methods match by name and parameter count only, not by parameter types, and include
            // inherited public methods. The first match found wins. Methods declared by Object
            // such as toString are excluded, so a path cannot reach them.
            if (method.getName().equals(path) && method.getParameterCount() == n &&
                    method.getDeclaringClass() != Object.class)
            {
                return method.invoke(this, args == null ? new Object[0] : args);
            }
        }

        return null;
    }

    public InputFile down(String path, FlowComponentContext context) throws Exception
    {
        return null;
    }

    public void initExtension(FlowComponentContext context) throws Exception
    {
        // The stored context is what getContext, getFlowContext, getInstanceId and getStepId read.
        // The context arguments of the other methods are not stored.
        this.context = context;
    }
}
