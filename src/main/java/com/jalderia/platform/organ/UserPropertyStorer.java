/*
 * Stores named values as string properties of the current online user, fetched from the injected
 * provider on each call. Saving converts the value to text, and loading converts the stored text
 * back to the requested type.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.login.UserOnlineInfo;

import net.cyan.arachne.PropertyStorer;
import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

/**
 * 保存到用户属性中的PropertyStorer
 *
 */
public class UserPropertyStorer implements PropertyStorer
{
    @Inject
    private static Provider<UserOnlineInfo> userOnlineInfoProvider;

    public void save(String name, Object value) throws Exception
    {
        UserOnlineInfo userOnlineInfo = userOnlineInfoProvider.get();
        if(userOnlineInfo != null)
            userOnlineInfo.setProperty(name, DataConvert.toString(value));
    }

    public <T> T load(String name, Class<T> type) throws Exception
    {
        UserOnlineInfo userOnlineInfo = userOnlineInfoProvider.get();
        if(userOnlineInfo != null)
        {
            String s = userOnlineInfo.getProperty(name);
            if(s != null)
            {
                return (T)DataConvert.convertValue(type, s);
            }
        }

        // Returned both when there is no online user and when the property has never been set.
        return null;
    }
}
