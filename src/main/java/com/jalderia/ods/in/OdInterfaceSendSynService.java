/*
 * Holds the injected API client and sync dao for outgoing documents and declares no methods.
 */
package com.jalderia.ods.in;

import net.cyan.nest.annotation.Inject;

/**
 * 发文同步
 *
 */
public class OdInterfaceSendSynService
{
    @Inject
    private OdInterfaceApi api;

    @Inject
    private OdInterfaceSynDao dao;
}
