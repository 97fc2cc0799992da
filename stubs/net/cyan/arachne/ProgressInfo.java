// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.arachne;

/**
 * The progress of a long running request, as shown to the client.
 */
public interface ProgressInfo
{
    String getProgressName();

    /**
     * Returns the part done, as a percentage.
     */
    float getPercentage();

    String getDescription();
}
