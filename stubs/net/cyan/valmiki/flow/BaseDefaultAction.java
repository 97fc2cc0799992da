// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * Plain implementation of a default action.
 */
public class BaseDefaultAction extends BaseAction implements DefaultAction
{
    public BaseDefaultAction(String actionId, String actionName)
    {
        super(actionId, actionName);
    }
}
