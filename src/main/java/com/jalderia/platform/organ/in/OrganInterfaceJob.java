/*
 * Runnable job that takes the full sync service from its provider on each run and calls syn.
 */
package com.jalderia.platform.organ.in;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class OrganInterfaceJob implements Runnable
{
    @Inject
    private Provider<OrganInterfaceSynService> serviceProvider;

    public void run()
    {
        serviceProvider.get().syn();
    }
}
