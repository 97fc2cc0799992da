/*
 * Runnable job that takes the change-sync service from its provider on each run and calls syn.
 */
package com.jalderia.platform.organ.in;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class OrganInterfaceChangeJob implements Runnable
{
    @Inject
    private Provider<OrganInterfaceChangeSynService> serviceProvider;

    public void run()
    {
        serviceProvider.get().syn();
    }
}
