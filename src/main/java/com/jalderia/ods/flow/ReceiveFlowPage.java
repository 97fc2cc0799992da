package com.jalderia.ods.flow;

import com.jalderia.ods.exchange.ExchangeSendService;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.message.Message;

import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.FlowNode;
import net.cyan.valmiki.flow.NodeReceiver;

/**
 * 收文流程的页面：办理收到的公文（收文、征求意见、联合发文），可以把公文转发给其他单位
 */
@Service(url = {"/ods/flow/receive", "/ods/flow/collect", "/ods/flow/union", "/ods/flow/uniondeal", "/ods/flow/unionseal"})
public class ReceiveFlowPage extends OdFlowPage
{
    @Inject
    @NotSerialized
    private ExchangeSendService exchangeSendService;

    public ReceiveBase getReceiveBase() throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
        return instance == null ? null : instance.getReceiveBase();
    }

    /**
     * The flow of the sending department that sent the received document, or null.
     */
    public OdFlowInstance getSourceOdFlowInstance() throws Exception
    {
        ReceiveBase receiveBase = getReceiveBase();
        if (receiveBase == null || receiveBase.getDocumentId() == null)
            return null;

        SendFlowInstance sendFlowInstance = getDao().getSendFlowInstanceByDocumentId(receiveBase.getDocumentId());
        // The chain is: the receive, its document id, the send flow that sent that document, and
        // then that flow's instance. A missing link anywhere gives null.
        return sendFlowInstance == null ? null : getDao().getOdFlowInstance(sendFlowInstance.getInstanceId());
    }

    /**
     * The source form ("source") is the form of the flow that sent the received document.
     */
    @Override
    protected Long getFormBodyId(String name) throws Exception
    {
        // When there is no source flow, or it has no body, the source form falls back to the
        // normal lookup by name.
        if ("source".equals(name))
        {
            OdFlowInstance source = getSourceOdFlowInstance();
            if (source != null)
            {
                SystemFlowInstance instance = getSystemFlowDao().getFlowInstance(source.getInstanceId());
                if (instance != null && instance.getBodyId() != null)
                    return instance.getBodyId();
            }
        }

        return super.getFormBodyId(name);
    }

    /**
     * Once the receiving department sends its flow on, the receive is flowing.
     */
    @Override
    protected Object sendTo(Map<String, List<List<NodeReceiver>>> receiverMap, String actionId) throws Exception
    {
        // The send to the next step happens first, so the receive changes state only after it has
        // returned. If it throws, the receive stays accepted.
        Object result = super.sendTo(receiverMap, actionId);
        ReceiveBase receiveBase = getReceiveBase();
        // Only an accepted receive moves to flowing. Later sends find it flowing already and leave
        // it as it is.
        if (receiveBase != null && receiveBase.getState() == ReceiveState.accepted)
        {
            receiveBase.setState(ReceiveState.flowing);
            getDao().update(receiveBase);
        }

        return result;
    }

    /**
     * Whether the received text may be edited on this node: its "receiveTextEditable" property.
     */
    public boolean isReceiveTextEditable() throws Exception
    {
        FlowNode node = getFlowContext().getNode();
        // The property must be the exact string "true". A missing node or property gives false.
        return node != null && "true".equals(StringUtils.toString(node.getProperty("receiveTextEditable")));
    }

    /**
     * Whether this flow forwarded the document to other departments already.
     */
    public boolean isSended() throws Exception
    {
        return getDao().getSendByInstanceId(getInstanceId()) != null;
    }

    /**
     * Forwards the received document to other departments, on the given send or a new one;
     * returns the send's id.
     */
    public Long turnDocument(List<Member> receivers, String sendType, Long sendId) throws Exception
    {
        return exchangeSendService.sendDocument(getDocument(), receivers, sendType, sendId, getBusinessDeptId(),
                getUserInfo(), getInstanceId(), getStepId(), null);
    }

    /**
     * Tells a step's receiver that the flow waits for him on the given node.
     */
    public void notify(NodeReceiver receiver, String nodeId, String title, String content) throws Exception
    {
        Integer userId;
        try
        {
            // Only receivers that parse as an integer user id are told.
            userId = Integer.valueOf(receiver.getReceiver());
        }
        catch (NumberFormatException ex)
        {
            // A department or a name gets no message.
            return;
        }

        Message message = new Message();
        message.setUserId(userId);
        // The text used is the content, else the given title, else the page's title.
        message.setContent(content == null ? (title == null ? getTitle() : title) : content);
        message.setUrls(OdFlowService.getStepUrl(Long.valueOf(receiver.getStepId()), "receive"));
        message.setFunction(nodeId);
        message.setFunctionId(receiver.getStepId());
        message.send();
    }
}
