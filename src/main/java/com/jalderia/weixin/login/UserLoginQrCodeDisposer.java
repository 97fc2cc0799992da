/*
 * Handles scanned QR codes of type wxuserlogin by returning a weixin.login message that carries
 * the IP stored on the code.
 */
package com.jalderia.weixin.login;

import com.jalderia.platform.barcode.QrCode;
import com.jalderia.platform.barcode.QrCodeDisposer;

import net.cyan.commons.util.Message;
import net.cyan.nest.annotation.Bean;

@Bean(name = "wxuserlogin",scope = "singleton")
public class UserLoginQrCodeDisposer implements QrCodeDisposer
{
    public Object dispose(QrCode qrCode) throws Exception
    {
        return new Message("weixin.login",qrCode.getIp());
    }
}
