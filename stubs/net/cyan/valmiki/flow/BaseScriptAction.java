// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

/**
 * Plain implementation of a script action.
 */
public class BaseScriptAction extends BaseAction implements ScriptAction
{
    private Script script;

    private boolean client;

    private boolean checkData = true;

    public BaseScriptAction(String actionId, String actionName)
    {
        super(actionId, actionName);
    }

    public Script getScript()
    {
        return script;
    }

    public void setScript(Script script)
    {
        this.script = script;
    }

    public boolean isClient()
    {
        return client;
    }

    public void setClient(boolean client)
    {
        this.client = client;
    }

    public boolean isCheckData()
    {
        return checkData;
    }

    public void setCheckData(boolean checkData)
    {
        this.checkData = checkData;
    }
}
