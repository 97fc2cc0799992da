package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.commons.NoErrorException;

import java.util.Date;

import net.cyan.commons.transaction.Transactional;

/**
 * 收文流程的启动过程：接收一份收到的公文，由接收单位办理
 */
public class ReceiveFlowStartContext extends OdFlowStartContext
{
    private Long receiveId;

    private ReceiveBase receiveBase;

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
        this.receiveBase = null;
    }

    public ReceiveBase getReceiveBase() throws Exception
    {
        if (receiveBase == null && receiveId != null)
            receiveBase = dao.getReceiveBase(receiveId);

        return receiveBase;
    }

    @Override
    public OfficeDocument getDocument() throws Exception
    {
        return getReceiveBase().getDocument();
    }

    @Override
    public Long getDocumentId() throws Exception
    {
        return getReceiveBase().getDocumentId();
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
        if (receiveBase.getState() == ReceiveState.backed)
            throw new NoErrorException("ods.exchange.receiveBacked");
        if (receiveBase.getState() == ReceiveState.withdrawn)
            throw new NoErrorException("ods.exchange.receiveWithdrawn");
        if (receiveBase.getState() == ReceiveState.canceled)
            throw new NoErrorException("ods.exchange.receiveCanceled");

        if (getTitle() == null)
            setTitle(receiveBase.getTitle() == null ? receiveBase.getDocument().getTitle() : receiveBase.getTitle());
        getBusinessContext().setBusinessDeptId(receiveBase.getDeptId());

        super.start();

        receiveBase.setState(ReceiveState.accepted);
        receiveBase.setAcceptTime(new Date());
        receiveBase.setReceiver(getBusinessContext().getUserId());
        receiveBase.setReceiverName(getBusinessContext().getUserName());
        dao.update(receiveBase);
    }
}
