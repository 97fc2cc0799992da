/*
 * HTTP endpoints at /userProperty that read (GET) and write (POST) a named string property of the
 * current online user. When no online user info is injected, a write does nothing and a read
 * returns null.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 用户属性操作
 *
 */
@Service
public class UserPropertyPage
{
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Service(url = "/userProperty", method = HttpMethod.post)
    public void setProperty(String propertyName, String propertyValue)
    {
        if (userOnlineInfo != null)
            userOnlineInfo.setProperty(propertyName, propertyValue);
    }

    @Service(url = "/userProperty", method = HttpMethod.get)
    @ObjectResult
    public String getProperty(String propertyName)
    {
        if (userOnlineInfo == null)
            return null;

        return userOnlineInfo.getProperty(propertyName);
    }
}
