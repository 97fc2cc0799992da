/*
 * Supplies the AES key for entity field encryption. The key is loaded lazily from the base64
 * "encrypt_key" config entry; when that entry is empty or yields no key, a new key is generated
 * and saved back to it.
 */
package com.jalderia.platform.commons;

import java.security.Key;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Injectable;
import net.cyan.thunwind.map.BaseFieldEncryptor;

/**
 * 系统默认的实体类字段加密器
 */
@Injectable(singleton = true)
public class SystemFieldEncryptor extends BaseFieldEncryptor
{
    private Key key;

    /**
     * Synchronized so that concurrent first calls cannot each generate and save a different key;
     * once set, the cached key is returned.
     */
    public synchronized Key getKey() throws Exception
    {
        if (key == null)
        {
            String encryptKey = Tools.getConfig("encrypt_key");

            if (!StringUtils.isEmpty(encryptKey))
                key = SecurityUtils.loadAESKey(CommonUtils.base64ToByteArray(encryptKey));

            if (key == null)
            {
                key = SecurityUtils.generateAesKey();
                byte[] bs = key.getEncoded();

                encryptKey = CommonUtils.byteArrayToBase64(bs);
                Tools.setConfig("encrypt_key", encryptKey);
            }
        }

        return key;
    }
}
