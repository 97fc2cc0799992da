/*
 * Starts a document flow on behalf of another document. startFlow takes a page bean from
 * Tools.getBean and fills it in: the business id, a BusinessContext built from the injected online
 * user, that user's IP and the document's creating department, plus the title and the source
 * document id. It then starts that bean and hands the started context to the caller's consumer.
 * The new step id is then used on two SendFlowPage beans: the first calls
 * getSendFlowInstance(true), the second saves. initOdFlowInstance marks every flow instance this
 * class initialises as unclosed. beforeStepUrl is only stored and returned here.
 */
package com.jalderia.ods.exchange.inout;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.SendFlowPage;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.function.Consumer;

import net.cyan.nest.annotation.Inject;


public class ImportFlowStartPage extends OdFlowStartContext
{

    @Inject
    private UserOnlineInfo userOnlineInfo;

    private Consumer<OdFlowStartContext> beforeStepUrl;

    public Consumer<OdFlowStartContext> getBeforeStepUrl()
    {
        return beforeStepUrl;
    }

    public void setBeforeStepUrl(Consumer<OdFlowStartContext> beforeStepUrl)
    {
        this.beforeStepUrl = beforeStepUrl;
    }

    @Override
    public void start() throws Exception
    {
        super.start();
    }

    public void startFlow(Integer businessId, OfficeDocument document, Consumer<OdFlowStartContext> startContextConsumer) throws Exception
    {

        // The bean from Tools.getBean is configured and started, not this object, though
        // userOnlineInfo is still read from this instance.
        ImportFlowStartPage importFlowStartPage = Tools.getBean(ImportFlowStartPage.class);

        importFlowStartPage.setBusinessId(businessId);
        BusinessContext businessContext = new BusinessContext();
        businessContext.setUser(userOnlineInfo);
        businessContext.put("ip",userOnlineInfo.getIp());
        businessContext.setBusinessDeptId(document.getCreateDeptId());
        importFlowStartPage.setBusinessContext(businessContext);
        importFlowStartPage.setTitle(document.getTitle());
        importFlowStartPage.setSourceDocumentId(document.getDocumentId());
        importFlowStartPage.start();
        // The step id exists only after start(), so it must be read here before the send-flow
        // pages need it.
        Long stepId = importFlowStartPage.getStepId();
        // The consumer runs after the flow has started, so it sees the started context; a null
        // consumer throws here.
        startContextConsumer.accept(importFlowStartPage);
        SendFlowPage flowPage = Tools.getBean(SendFlowPage.class);
        flowPage.setStepId(stepId);
        flowPage.getSendFlowInstance(true);
        flowPage = Tools.getBean(SendFlowPage.class);
        flowPage.setStepId(stepId);
        flowPage.save();
    }

    @Override
    protected void initOdFlowInstance(OdFlowInstance odFlowInstance) throws Exception
    {
        super.initOdFlowInstance(odFlowInstance);
        // Set after the superclass initialisation so that unclosed replaces any state the
        // superclass assigned.
        odFlowInstance.setState(OdFlowInstanceState.unclosed);
    }
}
