// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.List;
import java.util.Map;

/**
 * The flow engine's view of one step being handled: the flow, node, step and instance, and the
 * operations that move the flow on.
 */
public class FlowContext
{
    private boolean editable;

    public Flow getFlow()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public FlowNode getNode()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public FlowStep getStep()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public FlowInstance getInstance()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public ScriptContext getScriptContext()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public FlowService getService()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    /**
     * The node's actions that can be executed now; callers pass their flow page, or null.
     */
    public List<Action> getExecutableActions(Object page) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public Object executeAction(String actionId) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * Sends the flow to the given receivers, grouped by target node id.
     */
    public Object sendTo(Map<String, List<List<NodeReceiver>>> receivers, String actionId) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public boolean accept() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public void end() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public void save() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public void updateStep() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public Object cancelSend() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public boolean isCancelSendable() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public boolean isCancelSendableWithoutAccept() throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
