// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A view that can turn one record into what is sent back for it.
 */
public interface RecordDisplayView
{
    Object display(Object record) throws Exception;
}
