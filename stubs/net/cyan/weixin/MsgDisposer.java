// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin;

/**
 * Marker for a bean that handles messages and events pushed by the WeChat server. An implementation
 * declares one public {@code Object dispose(SomeEvent msg) throws Exception} method per event type
 * it handles; the framework picks the method whose parameter type matches the incoming message.
 */
public interface MsgDisposer
{
}
