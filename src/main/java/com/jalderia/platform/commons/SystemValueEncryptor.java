/*
 * Password-based value encryptor whose decrypt writes a debug line for each input that decrypts to
 * a non-empty value different from itself; all other results pass through without a log line.
 */
package com.jalderia.platform.commons;

import net.cyan.commons.util.PbeValueEncryptor;
import net.cyan.commons.util.StringUtils;

public class SystemValueEncryptor extends PbeValueEncryptor
{
    public SystemValueEncryptor()
    {
        setPassword("CHANGE_ME_PASSWORD");
    }

    @Override
    public String decrypt(String value)
    {
        String s = super.decrypt(value);
        if (!StringUtils.isEmpty(s) && !s.equals(value))
        {
            Tools.debug("decrypt:" + value);
        }

        return s;
    }
}
