// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.datasyn;

/**
 * Told about the progress of a synchronizer, one batch of rows at a time.
 */
public interface SynchronizedListener
{
    /**
     * A batch of rows of the current table starts.
     *
     * @param count how many rows the batch has
     */
    void onStart(int count);

    /**
     * The batch ends.
     */
    void onEnd();
}
