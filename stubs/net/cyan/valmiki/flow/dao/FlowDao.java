// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow.dao;

/**
 * Storage used by the flow engine; the project's flow DAOs are cast from it.
 */
public interface FlowDao
{
}
