// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * An action that runs a script, either on the client or on the server.
 */
public interface ScriptAction extends Action
{
    Script getScript();

    /**
     * True when the script runs on the client.
     */
    boolean isClient();

    /**
     * True when the form data must be checked before the script runs.
     */
    boolean isCheckData();
}
