// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.weixin.api.qrcode;

import net.cyan.weixin.WeiXinException;

/**
 * QR code API of the WeChat server.
 */
public interface QrApi
{
    /**
     * Creates a QR code that carries a scene.
     *
     * @param request the scene and lifetime of the code
     * @return the created code
     * @throws WeiXinException when the server answers an error
     */
    QrResult createQr(QrRequest request) throws WeiXinException;
}
