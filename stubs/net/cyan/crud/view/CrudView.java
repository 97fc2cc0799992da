// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.crud.view;

/**
 * A view a crud is shown with.
 */
public interface CrudView
{
}
