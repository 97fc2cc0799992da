// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.List;

import net.cyan.valmiki.flow.dao.FlowDao;

/**
 * Access to the stored steps of the flow instance a context works on.
 */
public class FlowService
{
    public FlowDao getDao()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * The step with the given id; a WorkFlowException whose message contains "not exists" when
     * there is none.
     */
    public FlowStep getStep(String stepId) throws WorkFlowException
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    public List<FlowStep> getAllSteps() throws WorkFlowException
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
