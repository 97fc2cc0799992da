// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.List;

/**
 * Helpers of the flow engine.
 */
public final class FlowUtils
{
    private FlowUtils()
    {
    }

    /**
     * Works out the receivers offered for a node, evaluating its receiver rules in the script
     * context. The last argument is passed as null by every caller.
     */
    public static List<NodeReceiverSelect> calculateReceiverList(Flow flow, FlowNode node,
            ScriptContext scriptContext, Object extra) throws Exception
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
