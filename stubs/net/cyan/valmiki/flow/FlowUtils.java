// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.ArrayList;
import java.util.Collection;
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
     * Works out the receivers offered for a node. With no designer or scripting here, a node's receivers are its
     * "receivers" property: receiver ids separated by commas (or a collection of them), with optional names in
     * its "receiverNames" property in the same order. A node without it offers the receivers that the script
     * context gives as "defaultReceivers" (the flow page: the users of the business department), to be chosen
     * among. The last argument is passed as null by every caller.
     */
    public static List<NodeReceiverSelect> calculateReceiverList(Flow flow, FlowNode node,
            ScriptContext scriptContext, Object extra) throws Exception
    {
        List<NodeReceiverSelect> result = new ArrayList<NodeReceiverSelect>();
        if (node == null)
            return result;

        List<String> receivers = split(node.getProperty("receivers", scriptContext));
        List<String> names = split(node.getProperty("receiverNames", scriptContext));
        for (int i = 0; i < receivers.size(); i++)
        {
            String receiver = receivers.get(i);
            String name = i < names.size() ? names.get(i) : receiver;
            NodeReceiverSelect select = new NodeReceiverSelect(node.getNodeId(), receiver, name);
            select.setSelectType(SelectType.no);
            select.setSelectMode(SelectMode.no);
            result.add(select);
        }
        Object defaults = result.isEmpty() && scriptContext != null ? scriptContext.getVariable("defaultReceivers")
                : null;
        if (defaults instanceof Collection)
        {
            for (Object item : (Collection<?>) defaults)
            {
                NodeReceiver receiver = (NodeReceiver) item;
                NodeReceiverSelect select = new NodeReceiverSelect(node.getNodeId(), receiver.getReceiver(),
                        receiver.getReceiverName());
                select.setProperties(new java.util.HashMap<String, Object>(receiver.getProperties()));
                select.setSelectType(SelectType.multiple);
                select.setSelectMode(SelectMode.no);
                result.add(select);
            }
        }

        return result;
    }

    private static List<String> split(Object value)
    {
        List<String> result = new ArrayList<String>();
        if (value instanceof Collection)
        {
            for (Object item : (Collection<?>) value)
            {
                if (item != null && item.toString().trim().length() > 0)
                    result.add(item.toString().trim());
            }
        }
        else if (value != null)
        {
            for (String item : value.toString().split(","))
            {
                if (item.trim().length() > 0)
                    result.add(item.trim());
            }
        }

        return result;
    }
}
