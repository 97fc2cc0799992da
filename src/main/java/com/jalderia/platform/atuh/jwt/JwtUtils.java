/*
 * Holds the process-wide HMAC key for JWT signing. The key is loaded lazily from the "jwt_key"
 * config as base64, or generated and written back to the config when absent or unreadable. All
 * access is synchronized, so the lazy setup runs once even under concurrent first calls.
 */
package com.jalderia.platform.atuh.jwt;

import com.jalderia.platform.commons.Tools;

import net.cyan.commons.security.SecurityUtils;
import net.cyan.commons.util.CommonUtils;
import net.cyan.commons.util.StringUtils;

public final class JwtUtils
{
    public static final String KEY_CONFIG_NAME = "jwt_key";

    private JwtUtils()
    {
    }

    /**
     * Null until set or first loaded; once it is non-null, getKey returns it without reading the
     * config again.
     */
    private static byte[] key;

    public static synchronized void setKey(byte[] key)
    {
        JwtUtils.key = key;
    }

    public static synchronized void setKey(String base64)
    {
        key = CommonUtils.base64ToByteArray(base64);
    }

    public static synchronized byte[] getKey() throws Exception
    {
        if (key == null)
        {
            String base64 = Tools.getConfig(KEY_CONFIG_NAME);
            try
            {
                // A missing or empty config value is skipped, and a bad base64 value is logged and
                // treated as absent, so both fall through to generating a new key.
                if (!StringUtils.isEmpty(base64))
                    JwtUtils.key = CommonUtils.base64ToByteArray(base64);
            }
            catch (Exception e)
            {
                Tools.log(e);
            }

            if (key == null)
            {
                // The new key is saved so later starts reuse it; replacing it makes tokens signed
                // with the previous key fail verification.
                key = SecurityUtils.generateHmacKey();
                base64 = CommonUtils.byteArrayToBase64(JwtUtils.key);
                Tools.setConfig(KEY_CONFIG_NAME, base64);
            }
        }

        return key;
    }
}
