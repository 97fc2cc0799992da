package com.jalderia.platform.commons;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.SystemConfig;

/**
 * 加密解密机
 *
 */
@Service
public class EncryptPage
{
    /**
     * Renders the encrypt page. The two POST actions below return the SystemConfig result as the
     * response object.
     */
    @Service(url = "/encrypt")
    public String show()
    {
        return "encrypt";
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public String encrypt(String value) throws Exception
    {
        return SystemConfig.encrypt(value);
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public String decrypt(String value) throws Exception
    {
        return SystemConfig.decrypt(value);
    }
}
