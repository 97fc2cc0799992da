// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronization setting as a whole: the synchronizers it runs.
 */
public class SynchronizedContainer
{
    private List<SynchronizedStruct> synchronizers = new ArrayList<SynchronizedStruct>();

    public List<SynchronizedStruct> getSynchronizers()
    {
        return synchronizers;
    }

    public void setSynchronizers(List<SynchronizedStruct> synchronizers)
    {
        this.synchronizers = synchronizers;
    }
}
