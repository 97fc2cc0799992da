/*
 * Web service for urging the departments that received a collect request. Request parameters fill
 * receiveIds, urge, msgType and content before a handler runs, and the injected user id is the
 * sender and urge owner. Handlers edit or show an urge and send ad hoc messages. Saving stores the
 * urge for one or many receive ids, flags each collect as urged, copies the limit time as a
 * deadline onto the receive record and any flow instance, and schedules a reminder through
 * CollectUrgeJob.
 */
package com.jalderia.ods.urge;

import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.flow.SystemFlowDao;
import com.jalderia.platform.message.Message;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.ValidateType;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

@Service
public class CollectUrgePage
{
    @Inject
    private UrgeDao dao;

    @Inject
    private SystemFlowDao systemFlowDao;

    @UserId
    private Integer userId;

    /**
     * These are the receive records the request acts on. Every handler reads this array, and show
     * and getTitle read only its first element.
     */
    private Long[] receiveIds;

    private CollectUrge urge;

    /**
     * A value of 1 targets only records still in noAccepted. Any other value targets records whose
     * state ordinal is below 3.
     */
    private int msgType;

    private String content;

    public Long[] getReceiveIds()
    {
        return receiveIds;
    }

    public void setReceiveIds(Long[] receiveIds)
    {
        this.receiveIds = receiveIds;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public CollectUrge getUrge()
    {
        return urge;
    }

    public void setUrge(CollectUrge urge)
    {
        this.urge = urge;
    }

    @Service(url = {"/od/collecturge/{receiveIds}/edit", "/od/collecturge/all"})
    public String edit() throws Exception
    {
        // Only a single selection loads its stored urge; with several ids the form starts blank.
        if (receiveIds.length == 1)
            urge = dao.getCollectUrge(receiveIds[0]);

        if (urge == null)
            urge = new CollectUrge();

        return "edit";
    }

    @Service(url = "/od/collecturge/msg")
    public String msg() throws Exception
    {
        return "msg";
    }

    public String getTitle() throws Exception
    {
        // The title comes from the document of the first selected receive record.
        return dao.getReceiveBase(receiveIds[0]).getDocument().getTitle();
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public void sendMsg() throws Exception
    {
        // Ids with no record are skipped. Example: with msgType 1, a record in any state other
        // than noAccepted gets no message; with msgType 2, a record with state ordinal 0, 1 or 2
        // is messaged.
        for (Long receiveId : receiveIds)
        {
            ReceiveBase receiveBase = dao.get(ReceiveBase.class, receiveId);
            if (msgType == 1)
            {
                if (receiveBase != null && receiveBase.getState() == ReceiveState.noAccepted)
                    sendMsg(receiveBase);
            }
            else
            {
                if (receiveBase != null && receiveBase.getState().ordinal() < 3)
                    sendMsg(receiveBase);
            }
        }
    }

    private void sendMsg(ReceiveBase receiveBase) throws Exception
    {
        // The sending department is the one owning the collect instance, and the recipient is the
        // receive record's department.
        Collect collect = dao.getCollect(receiveBase.getReceiveId());
        Message message = new Message();
        message.setApp("odexchange");
        message.setMessage(content);
        message.setForce(true);
        message.setSender(userId);
        message.setFromDeptId(collect.getCollectInstance().getDeptId());

        // Records whose state ordinal is 0 link to the collect receive pages. Other records link
        // to the first step of their flow instance, or carry no link if there is none.
        if(receiveBase.getState().ordinal() == 0)
            message.setUrls(ReceiveBase.getReceiveUrls(ReceiveType.collect));
        else
        {
            OdFlowInstance instance =
                dao.getOdFlowInstanceByReceiveId(receiveBase.getReceiveId());

            if (instance != null)
                message.setUrl(OdFlowService.getFirstStepUrl(instance));
        }

        List<String> methods = Message.getOnlineMethods();
        methods.add("sms");

        message.setMethods(methods);

        message.setForce(true);

        message.sendTo("od_exchange_notify", receiveBase.getDeptId());
    }


    @Service(url = "/od/collecturge/{receiveIds}/show")
    public String show() throws Exception
    {
        urge = dao.getCollectUrge(receiveIds[0]);
        return "show";
    }

    @Service(method = HttpMethod.post, validateType = ValidateType.all)
    @Transactional
    public void save() throws Exception
    {
        for (Long receiveId : receiveIds)
        {
            CollectUrge urge;
            // One id saves the bound urge as it is. With several ids, each gets a fresh object
            // holding copies of remind type, limit time, content and urge time, so every saved row
            // is separate.
            if (receiveIds.length == 1)
                urge = this.urge;
            else
            {
                urge = new CollectUrge();
                urge.setRemindType(this.urge.getRemindType());
                urge.setLimitTime(this.urge.getLimitTime());
                urge.setContent(this.urge.getContent());
                urge.setUrgeTime(this.urge.getUrgeTime());
            }

            urge.setCreateTime(new Date());
            urge.setUserId(userId);
            urge.setReceiveId(receiveId);
            dao.save(urge);

            // A new Collect carrying only the receive id and the urged flag is passed to update to
            // mark the record as urged.
            Collect collect = new Collect();
            collect.setUrged(true);
            collect.setReceiveId(receiveId);
            dao.update(collect);

            // The urge limit time becomes the deadline on the receive record and, if one exists,
            // on its flow instance.
            Date deadline = urge.getLimitTime();
            ReceiveBase receiveBase = dao.getReceiveBase(receiveId);
            receiveBase.setDeadline(deadline);
            dao.update(receiveBase);

            OdFlowInstance instance = dao.getOdFlowInstanceByReceiveId(receiveId);
            if (instance != null)
            {
                instance.setDeadline(deadline);
                dao.update(instance);
            }

            // The reminder is scheduled only after this urge's data has been written.
            CollectUrgeJob.updateJob(urge);
        }
    }
}
