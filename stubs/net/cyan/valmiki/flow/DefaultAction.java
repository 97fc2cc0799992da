// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * An action handled by the flow page itself (accept, stop, end, ...), identified by its id.
 */
public interface DefaultAction extends Action
{
    /**
     * The "end" action, which ends the flow.
     */
    DefaultAction ENDACTION = new BaseDefaultAction("end", null);
}
