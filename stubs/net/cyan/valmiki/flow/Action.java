// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * An action offered on a flow node: a route group, a default action or a script action.
 */
public interface Action
{
    String getActionId();

    String getActionName();

    Object getProperty(String name);

    /**
     * The prompt shown before the action runs, evaluated in the given script context.
     */
    Object getPrompt(ScriptContext scriptContext);
}
