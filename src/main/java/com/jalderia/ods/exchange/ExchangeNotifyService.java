/*
 * Sends online messages for document exchange. notifyReceives and notifyBacks each take one page
 * of unnotified rows from ExchangeReceiveDao, message the department concerned, and mark each row
 * notified within the same transaction, so a row that has been handled is not picked up again.
 * Both return whether the page was full, which lets a caller repeat until a short page comes back.
 * sendMessage messages the receiving departments of the given receives directly and changes no
 * stored state.
 */
package com.jalderia.ods.exchange;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;

import java.util.List;

import net.cyan.commons.transaction.Transactional;
import net.cyan.nest.annotation.Inject;

/**
 * 公文交换的通知：新收到的公文通知接收单位，退回的公文通知发文单位
 */
public class ExchangeNotifyService
{
    /**
     * 每次处理的记录数
     */
    private static final int BATCH = 100;

    @Inject
    private ExchangeReceiveDao dao;

    /**
     * Notifies the departments of receives not notified yet, one batch; true when a full batch
     * was done, so more may be waiting.
     */
    @Transactional
    public boolean notifyReceives() throws Exception
    {
        // The query caps its page at 100 rows in its own OQL, and BATCH must match that cap: were
        // BATCH larger, a full page would look short and a caller looping on the result would stop
        // while rows were still waiting.
        List<ReceiveBase> receives = dao.getNoNotifiedReceives();
        for (ReceiveBase receive : receives)
        {
            Message message = new Message();
            message.setMethods(Message.getOnlineMethods());
            message.setContent(Tools.getMessage("ods.exchange.notify.receive", receive.getTitle()));
            // A receive with a null type is linked with the URLs of an ordinary receive.
            message.setUrls(ReceiveBase.getReceiveUrls(
                    receive.getType() == null ? ReceiveType.receive : receive.getType()));
            message.setFromDeptId(receive.getSourceDeptId());
            message.sendTo("od_exchange_notify", receive.getDeptId());

            // Marking and updating the row is what drops it from the next page; without it the
            // same receive would be messaged on every call.
            receive.setNotified(true);
            dao.update(receive);
        }

        return receives.size() >= BATCH;
    }

    /**
     * Notifies the sending departments of backs not notified yet, one batch; true when a full
     * batch was done.
     */
    @Transactional
    public boolean notifyBacks() throws Exception
    {
        List<Back> backs = dao.getNoNotifiedBacks();
        for (Back back : backs)
        {
            ReceiveBase receive = back.getReceiveBase();
            // A back with no loaded receive or no source department gets no message but is still
            // marked notified below, so it is not retried.
            if (receive != null && receive.getSourceDeptId() != null)
            {
                Message message = new Message();
                message.setMethods(Message.getOnlineMethods());
                message.setContent(Tools.getMessage("ods.exchange.notify.back", receive.getTitle(), back.getReason()));
                // The direction is reversed from notifyReceives: the message comes from the
                // receiving department and goes to the source department.
                message.setFromDeptId(receive.getDeptId());
                message.sendTo("od_exchange_notify", receive.getSourceDeptId());
            }

            back.setNotified(true);
            dao.update(back);
        }

        return backs.size() >= BATCH;
    }

    /**
     * Sends a message to the receiving departments of the given receives.
     */
    public void sendMessage(List<Long> receiveIds, Integer fromDeptId, Integer sender, String content, boolean force)
            throws Exception
    {
        for (Long receiveId : receiveIds)
        {
            ReceiveBase receive = dao.getReceiveBase(receiveId);
            // Unknown ids are skipped; the others get the caller's own content, sender and force
            // flag instead of a message template.
            if (receive == null)
                continue;

            Message message = new Message();
            message.setMethods(Message.getOnlineMethods());
            message.setContent(content);
            message.setSender(sender);
            message.setFromDeptId(fromDeptId);
            message.setForce(force);
            message.setUrls(ReceiveBase.getReceiveUrls(
                    receive.getType() == null ? ReceiveType.receive : receive.getType()));
            message.sendTo("od_exchange_notify", receive.getDeptId());
        }
    }
}
