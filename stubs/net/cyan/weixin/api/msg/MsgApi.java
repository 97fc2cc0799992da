// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.msg;

import net.cyan.weixin.WeiXinException;

/**
 * Message API of the WeChat server.
 */
public interface MsgApi
{
    /**
     * Sends a template message.
     *
     * @param msg the message
     * @return the message id the server gives it
     * @throws WeiXinException when the server answers an error
     */
    String sendTempMsg(TempMsg msg) throws WeiXinException;
}
