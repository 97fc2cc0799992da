/*
 * Backs the send-flow page. It extends the flow page with a per-instance SendFlowInstance row that
 * records how the document was numbered and sent. Saving the page runs the base save and then
 * matches the document's number against the business department's send-number formats, using the
 * serial of the first format that fits. sendOut writes the chosen departments into the document's
 * receiver list, saves, checks required form fields and calls sendDocument. sendDocument hands
 * every receiver list to ExchangeSendService under one send id and marks the row sent. The
 * SendFlowInstance is loaded lazily and cached in a field that these methods share.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.DocumentReceiverList;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.document.ReceiverList;
import com.jalderia.ods.document.ReceiverListList;
import com.jalderia.ods.exchange.ExchangeSendService;
import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.ods.sendnumber.SendNumberService;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;
import com.jalderia.platform.wordnumber.WordNumber;
import com.jalderia.platform.wordnumber.WordNumberElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 发文流程的页面：拟稿、核稿、签发，最后把公文发给接收单位
 */
@Service(url = "/ods/flow/send")
public class SendFlowPage extends OdFlowPage implements SendableFlowPage
{
    /**
     * Used by sendDocument for each receiver list, and returned by getExchangeSendService for the
     * SendableFlowPage contract.
     */
    @Inject
    @NotSerialized
    private ExchangeSendService exchangeSendService;

    /**
     * Supplies the department's send-number formats and records a used serial in takeSendNumber.
     */
    @Inject
    @NotSerialized
    private SendNumberService sendNumberService;

    /**
     * Cache for getSendFlowInstance. Once a row is loaded or created it is reused for the rest of
     * the page's life, and it is not serialized with the page.
     */
    @NotSerialized
    private SendFlowInstance sendFlowInstance;

    /**
     * The send flow of the page's instance; created when asked and it does not exist yet.
     */
    public SendFlowInstance getSendFlowInstance(boolean create) throws Exception
    {
        // The database is read only while nothing is cached. A null lookup result with create
        // false leaves the field null, so the next call looks the row up again.
        if (sendFlowInstance == null)
        {
            sendFlowInstance = getDao().getSendFlowInstance(getInstanceId());
            if (sendFlowInstance == null && create)
            {
                // The office-flow instance may be null. In that case the document, creator and
                // department ids stay unset, and only the instance id, body id and sent flag are
                // filled.
                OdFlowInstance instance = getOdFlowInstance();

                sendFlowInstance = new SendFlowInstance();
                sendFlowInstance.setInstanceId(getInstanceId());
                sendFlowInstance.setSended(false);
                sendFlowInstance.setBodyId(getSystemFlowInstance().getBodyId());
                if (instance != null)
                {
                    sendFlowInstance.setDocumentId(instance.getDocumentId());
                    sendFlowInstance.setCreateDeptId(instance.getCreateDeptId());
                    sendFlowInstance.setCreateUserId(instance.getCreator());
                    sendFlowInstance.setSendDeptId(instance.getDeptId());
                }
                // The new row is added at once, so later update calls on it act on a stored
                // record.
                getDao().add(sendFlowInstance);
            }
        }

        return sendFlowInstance;
    }

    public boolean isSended() throws Exception
    {
        SendFlowInstance instance = getSendFlowInstance(false);
        // Boolean.TRUE.equals treats a null flag as false, and a missing row also counts as not
        // sent.
        return instance != null && Boolean.TRUE.equals(instance.isSended());
    }

    public OfficeDocument getSendDocument() throws Exception
    {
        return getDocument();
    }

    public Long getSendDocumentId() throws Exception
    {
        OdFlowInstance instance = getOdFlowInstance();
        return instance == null ? null : instance.getDocumentId();
    }

    public SystemFormContext getSendFormContext() throws Exception
    {
        return getFormContext();
    }

    public User getSendCreateUser() throws Exception
    {
        // Prefers the creator stored on the send-flow row and falls back to the office-flow
        // instance's creator. The result is null when neither has one. Passing false means reading
        // the creator never creates the row.
        SendFlowInstance instance = getSendFlowInstance(false);
        if (instance != null && instance.getCreateUser() != null)
            return instance.getCreateUser();

        OdFlowInstance odFlowInstance = getOdFlowInstance();
        return odFlowInstance == null ? null : odFlowInstance.getCreateUser();
    }

    public ExchangeSendService getExchangeSendService()
    {
        return exchangeSendService;
    }

    @Override
    public void save() throws Exception
    {
        // The base save runs first. The row is then created if needed (true), so takeSendNumber
        // always receives a non-null instance to store the matched send-number id on.
        super.save();
        takeSendNumber(getSendFlowInstance(true));
    }

    /**
     * The document's number (文号) is taken from the department's send number whose format it has: its serial is
     * used and logged (SendNumberService), and the flow and its query row keep the send number.
     */
    private void takeSendNumber(SendFlowInstance instance) throws Exception
    {
        String result = getSendDocument() == null ? null : getSendDocument().getSendNumber();
        // A null or empty number means there is nothing to match: no serial is used and the row
        // keeps its current send-number id.
        if (StringUtils.isEmpty(result))
            return;

        for (SendNumber sendNumber : sendNumberService.getDao().getSendNumbers(getBusinessDeptId()))
        {
            // The format of each send number is split into elements, and their regexes are joined
            // in order into one pattern.
            StringBuilder regex = new StringBuilder();
            for (WordNumberElement element : new WordNumber(sendNumber.getSendNumber()).getElements())
                regex.append(element.getRegex());
            // String.matches requires the whole trimmed number to fit the pattern, not just a part
            // of it. The same trimmed text is also what gets passed to useSerialValue.
            if (result.trim().matches(regex.toString()))
            {
                sendNumberService.useSerialValue(getBusinessDeptId(), sendNumber.getSendNumberId(), result.trim(),
                        getInstanceId());
                instance.setSendNumberId(sendNumber.getSendNumberId());
                getDao().update(instance);
                // The query row with the same instance id is updated too, when it exists, so both
                // records carry the same send-number id.
                OdFlowInstanceQ instanceQ = getDao().get(OdFlowInstanceQ.class, getInstanceId());
                if (instanceQ != null)
                {
                    instanceQ.setSendNumberId(sendNumber.getSendNumberId());
                    getDao().update(instanceQ);
                }
                // Only the first matching format is used and later ones are not tried. If no
                // format matches, nothing is written.
                return;
            }
        }
    }

    /**
     * Sends the document to every receiver list of it, on one send, and marks the flow sent.
     */
    public void sendDocument(String message) throws Exception
    {
        OfficeDocument document = getSendDocument();
        if (document == null)
            return;

        // Starts null for the first call, and each returned id is passed into the next call. This
        // chaining is how every receiver list joins the one send.
        Long sendId = null;
        DocumentReceiverList receiverList = document.getReceiverList();
        if (receiverList != null && receiverList.getReceivers() != null &&
                receiverList.getReceivers().getReceiverLists() != null)
        {
            for (ReceiverList list : receiverList.getReceivers().getReceiverLists())
            {
                sendId = exchangeSendService.sendDocument(document, list.getReceivers(), list.getSendType(), sendId,
                        getBusinessDeptId(), getUserInfo(), getInstanceId(), getStepId(), message);
            }
        }

        // The row is marked sent (both flags) and time-stamped even when the document had no
        // receiver lists and the exchange service was never called. The row is created here if it
        // does not exist yet.
        SendFlowInstance instance = getSendFlowInstance(true);
        instance.setSended(true);
        instance.setSentOut(true);
        instance.setSendTime(new Date());
        getDao().update(instance);
    }

    /**
     * The departments a document can be sent to: every department in use but the sending one.
     */
    @Service
    @ObjectResult
    public List<Map<String, Object>> sendDepts() throws Exception
    {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // state=0 is the only filter on departments. Rows are ordered by orderId, with deptId
        // breaking ties.
        List<Dept> depts = getDao().oqlQuery("select d from Dept d where d.state=0 order by d.orderId, d.deptId");
        for (Dept dept : depts)
        {
            // Ids are compared with equals on the boxed values, and the business department itself
            // is left out.
            if (!dept.getDeptId().equals(getBusinessDeptId()))
            {
                // LinkedHashMap keeps the keys in the order deptId, deptName in each returned
                // entry.
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("deptId", dept.getDeptId());
                map.put("deptName", dept.getDeptName());
                result.add(map);
            }
        }

        return result;
    }

    /**
     * Sends the document out to the chosen departments (send type 主送 unless another is given):
     * they become its receiver list, the page is saved (so that its components see them) and the
     * document is sent.
     */
    @Service(method = HttpMethod.post)
    @ObjectResult
    public void sendOut(Integer[] deptIds, String sendType) throws Exception
    {
        // Both checks throw NoErrorException before anything is changed, so a rejected call leaves
        // the document untouched.
        if (!isEditable())
            throw new NoErrorException("ods.flow.documentNotEditable");
        if (deptIds == null || deptIds.length == 0)
            throw new NoErrorException("ods.exchange.noReceivers");

        OfficeDocument document = getSendDocument();
        ReceiverListList receivers = new ReceiverListList();
        // A null or empty sendType falls back to 主送; any other text is used as given.
        if (sendType == null || sendType.isEmpty())
            sendType = "主送";
        List<String> mainReceivers = new ArrayList<String>();
        for (Integer deptId : deptIds)
        {
            // Each id is loaded in turn. One unknown id aborts the whole call with that id in the
            // error. Nothing has been written at that point, because the document is updated only
            // after the loop.
            Dept dept = getDao().get(Dept.class, deptId);
            if (dept == null)
                throw new NoErrorException("ods.exchange.deptNotExists", deptId);
            receivers.addReceiver(sendType, new Member(MemberType.dept, deptId, dept.getDeptName()));
            // Names are collected only for 主送. With any other send type, the document's
            // main-receiver text is left as it was.
            if ("主送".equals(sendType))
                mainReceivers.add(dept.getDeptName());
        }
        DocumentReceiverList receiverList = new DocumentReceiverList();
        receiverList.setReceivers(receivers);
        document.setReceiverList(receiverList);
        // Example: 主送 to departments named A and B gives "A,B".
        if (!mainReceivers.isEmpty())
            document.setMainReceivers(String.join(",", mainReceivers));
        getDao().update(document);

        // The steps run in this order: save (which also matches the send number), the
        // required-field check, the send with no message, then the 发文 log entry. A failing check
        // stops before anything is sent, but the receiver list and the save have already been
        // written by then.
        save();
        checkRequired(getFormContext());
        sendDocument(null);
        log("发文");
    }
}
