/*
 * Logs the bean name and receive id, then passes cancellation of the flow instance for that
 * receive record to ExchangeReceiveService; any exception it throws reaches the caller.
 */
package com.jalderia.ods.syn;

import com.jalderia.ods.exchange.ExchangeReceiveService;
import com.jalderia.platform.commons.Tools;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.BeanName;
import net.cyan.nest.annotation.Inject;

public class ReceiveCancelService
{
    @Inject
    private static Provider<ExchangeReceiveService> serviceProvider;

    @BeanName
    private String name;

    public void cancelOdFlowInstance(Long receiveId) throws Exception
    {
        Tools.log("delete flow instance,name:" + name + ",receiveId:" + receiveId);
        serviceProvider.get().cancelOdFlowInstance(receiveId);
    }
}
