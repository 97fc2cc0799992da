package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.form.SystemFormContext;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;

/**
 * 收文流程的启动过程：接收一份收到的公文，由接收单位办理
 */
public class ReceiveFlowStartContext extends OdFlowStartContext
{
    private Long receiveId;

    private ReceiveBase receiveBase;

    private OfficeDocument document;

    public static ReceiveFlowStartContext create() throws Exception
    {
        return create(ReceiveFlowStartContext.class);
    }

    @Override
    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
        // The cached receive and document belong to the old id, so they are dropped and loaded
        // again for the new one.
        this.receiveBase = null;
        this.document = null;
    }

    public ReceiveBase getReceiveBase() throws Exception
    {
        // The receive is loaded once and kept. With no receiveId the result is null.
        if (receiveBase == null && receiveId != null)
            receiveBase = dao.getReceiveBase(receiveId);

        return receiveBase;
    }

    /**
     * The flow's own copy of the received document, made on first use: what the receiving
     * department uploads and writes goes there, and the received document stays as it was sent.
     */
    @Override
    public OfficeDocument getDocument() throws Exception
    {
        if (document == null)
        {
            // The receive must exist here. start checks this before it uses the document.
            OfficeDocument received = getReceiveBase().getDocument();
            // The copy is made once per context. Later calls return the same copy.
            document = dao.copyDocument(received);
            // the receipt sent with the document is the one the receiving department replies to
            document.setReceiptId(received.getReceiptId());
            document.setFinalTime(received.getFinalTime());
            dao.update(document);
        }

        return document;
    }

    /**
     * The receive form starts with the received document's title, number and sending department.
     */
    @Override
    protected void initForm(SystemFormContext formContext) throws Exception
    {
        super.initForm(formContext);
        ReceiveBase receiveBase = getReceiveBase();
        if (receiveBase != null && formContext.getFormData() != null)
        {
            formContext.getFormData().setValue("标题", getTitle());
            formContext.getFormData().setValue("文号", receiveBase.getSendNumber());
            // The stored name of the sending department comes first, then the name of the
            // department record.
            formContext.getFormData().setValue("来文单位", receiveBase.getSourceDeptName() != null ?
                    receiveBase.getSourceDeptName() : receiveBase.getSourceDept() == null ? null :
                    receiveBase.getSourceDept().getDeptName());
        }
    }

    /**
     * Accepts the receive: it must still wait for acceptance; the flow runs for the receiving
     * department and the receive is marked accepted by the user.
     */
    @Override
    @Transactional
    public void start() throws Exception
    {
        ReceiveBase receiveBase = getReceiveBase();
        if (receiveBase == null)
            throw new NoErrorException("ods.exchange.receiveNotExists", receiveId);
        // The specific states are checked first so each one gets its own message. Any other state
        // except noAccepted is reported as already accepted.
        if (receiveBase.getState() == ReceiveState.backed)
            throw new NoErrorException("ods.exchange.receiveBacked");
        if (receiveBase.getState() == ReceiveState.withdrawn)
            throw new NoErrorException("ods.exchange.receiveWithdrawn");
        if (receiveBase.getState() == ReceiveState.canceled)
            throw new NoErrorException("ods.exchange.receiveCanceled");
        if (receiveBase.getState() != ReceiveState.noAccepted)
            throw new NoErrorException("ods.exchange.receiveAccepted");

        // A title set by the caller is kept. Otherwise the receive's title is used, and then the
        // received document's title.
        if (getTitle() == null)
            setTitle(receiveBase.getTitle() == null ? receiveBase.getDocument().getTitle() : receiveBase.getTitle());
        // This is set before super.start so the flow runs for the receiving department rather than
        // the user's own.
        getBusinessContext().setBusinessDeptId(receiveBase.getDeptId());

        super.start();

        // a collect's answer is the document its receive flow works in
        Collect collect = dao.get(Collect.class, receiveBase.getReceiveId());
        if (collect != null)
        {
            collect.setDocumentId(getDocument().getDocumentId());
            dao.update(collect);
        }

        // The receive is marked accepted only after the flow has started and the collect is
        // updated.
        receiveBase.setState(ReceiveState.accepted);
        receiveBase.setAcceptTime(new Date());
        receiveBase.setReceiver(getBusinessContext().getUserId());
        receiveBase.setReceiverName(getBusinessContext().getUserName());
        dao.update(receiveBase);
    }
}
