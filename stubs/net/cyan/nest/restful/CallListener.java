// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.nest.restful;

/**
 * Listens to the remote restful calls made through client objects; implementations are registered
 * as beans for this type.
 */
public interface CallListener
{
}
