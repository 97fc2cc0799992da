package com.jalderia.platform.message.sms;

import java.util.Collection;

/**
 * 用这个接口可以定义回执接收器，这个接口的功能需要底层短信网关的支持
 */
public interface ReceiptReceiver
{
    /**
     * 接收短信回执
     */
    public Collection<ReceiptInfo> receive() throws Exception;
}
