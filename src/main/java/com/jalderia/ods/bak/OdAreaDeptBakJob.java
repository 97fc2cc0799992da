/*
 * Runnable that stores an automatic login record for department 1 and user 1, then asks the client
 * to build the area backup under that login's id. Any exception is logged and not rethrown.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.Login;

import java.util.Date;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class OdAreaDeptBakJob implements Runnable
{
    @Inject
    private static Provider<OdAreaDeptBakDao> daoProvider;

    @Inject
    private OdAreaDeptBakClient client;

    public void run()
    {
        try
        {
            Login login = new Login();
            login.setDeptId(1);
            login.setUserId(1);
            login.setLoginMethod("auto");
            login.setLoginTime(new Date());

            // The record is stored before its id is read and passed to createAreaBak.
            daoProvider.get().add(login);

            client.createAreaBak(login.getLoginId());
        }
        catch (Exception e)
        {
            Tools.log(e);
        }
    }
}
