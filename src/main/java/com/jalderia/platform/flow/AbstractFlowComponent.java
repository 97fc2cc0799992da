/*
 * No-op base for flow components. Every lifecycle hook does nothing, accept allows every action
 * and execute returns null, so a subclass overrides only the stages it needs.
 */
package com.jalderia.platform.flow;

import java.util.List;
import java.util.Map;

import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.NodeReceiver;
import net.cyan.valmiki.form.FormContext;

/**
 * 流程组件的基类，每个阶段都不做任何事，子类覆盖需要的阶段
 */
public abstract class AbstractFlowComponent<C extends FlowComponentContext> implements FlowComponent<C>
{
    public String getJsFile()
    {
        // Null means the component supplies no script file.
        return null;
    }

    public void initForm(FormContext formContext, C context) throws Exception
    {
    }

    public void beforeShow(C context) throws Exception
    {
    }

    public void extractData(C context) throws Exception
    {
    }

    public void collectData(C context) throws Exception
    {
    }

    public void saveData(C context) throws Exception
    {
    }

    /**
     * Both send hooks receive the receiver map, which holds lists of receiver lists under string
     * keys.
     */
    public void beforeSend(C context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
    }

    public void afterSend(C context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
    }

    public void endFlow(C context) throws Exception
    {
    }

    public boolean accept(Action action, C context) throws Exception
    {
        // Accepting by default means no action is blocked unless a subclass overrides this.
        return true;
    }

    public Object execute(Action action, C context) throws Exception
    {
        // By default every action yields a null result.
        return null;
    }
}
