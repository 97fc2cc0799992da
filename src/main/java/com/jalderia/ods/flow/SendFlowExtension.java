/*
 * Lets a flow page send its document. It checks that the document has receiver lists, then hands
 * each list to ExchangeSendService with the context's department, user, instance and step.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.DocumentReceiverList;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.document.ReceiverList;
import com.jalderia.ods.exchange.ExchangeSendService;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.flow.AbstractFlowExtension;
import com.jalderia.platform.flow.FlowComponentContext;

import net.cyan.nest.annotation.Inject;

/**
 * 让一般的流程页面也可以发文的扩展：把公文发给它的接收单位
 */
public class SendFlowExtension extends AbstractFlowExtension implements SendableFlowExtension
{
    @Inject
    private ExchangeSendService exchangeSendService;

    public void checkSendDocument(FlowComponentContext context, OfficeDocument document) throws Exception
    {
        DocumentReceiverList receiverList = document.getReceiverList();
        // Any null link or an empty list is rejected with ods.exchange.noReceivers, which also
        // guards the chain that sendDocument walks.
        if (receiverList == null || receiverList.getReceivers() == null ||
                receiverList.getReceivers().getReceiverLists() == null ||
                receiverList.getReceivers().getReceiverLists().isEmpty())
            throw new NoErrorException("ods.exchange.noReceivers");
    }

    public void sendDocument(FlowComponentContext context, OfficeDocument document) throws Exception
    {
        checkSendDocument(context, document);

        // The first list passes null, and each later list is passed the id returned for the list
        // before it.
        Long sendId = null;
        for (ReceiverList list : document.getReceiverList().getReceivers().getReceiverLists())
        {
            sendId = exchangeSendService.sendDocument(document, list.getReceivers(), list.getSendType(), sendId,
                    context.getBusinessDeptId(), context.getUserInfo(), context.getInstanceId(), context.getStepId(),
                    null);
        }
    }
}
