/*
 * Serves a page plus two POST actions that turn a string into SystemConfig's encrypted form and
 * back; decryption first checks the injected session info.
 */
package com.jalderia.platform.commons;

import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.SystemConfig;
import net.cyan.nest.annotation.Inject;

/**
 * 加密解密机
 *
 */
@Service
public class EncryptPage
{
    /**
     * Checked for null in decrypt, where a missing session counts as not being an administrator.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * Returns the view name for the page at /encrypt.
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
        // Unlike decrypt, no admin check precedes encryption.
        return SystemConfig.encrypt(value);
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public String decrypt(String value) throws Exception
    {
        // the plain text of a stored setting (e.g. a password) is for the administrator only
        if (userOnlineInfo == null || !userOnlineInfo.isAdmin())
            throw new SystemMessageException("common.no_auth", "no auth");

        // Reached only after the admin check; any exception from SystemConfig goes to the caller.
        return SystemConfig.decrypt(value);
    }
}
