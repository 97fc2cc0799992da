/*
 * Drives the yellow and red receipt warnings. It creates ReceiptWarn rows for receipts the DAO
 * returns, then pages through the warnings due now. For each warning it finds the target
 * departments that have not replied and their receive records for the document. It messages each
 * receiver by sms and im, sets the matching flag and saves the row.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.Send;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.Dept;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class WarnService
{
    @Inject
    private ReceiptDao dao;

    @Service(url = "/ods/receipt/init/receiptwarn")
    public void initReceiptWarn() throws Exception
    {
        // A single fetch, so one run turns at most one page of 500 receipts into warning rows.
        dao.setPageSize(500);
        List<Receipt> receipts = dao.getReceiptToReceiptWarn(null);
        if (CollectionUtils.isNotEmpty(receipts))
        {
            for (Receipt receipt : receipts)
            {
                dao.save(new ReceiptWarn(receipt));
            }
        }
    }

    @Service(url = "/ods/receipt/send/redMessage")
    public void sendRedMessage() throws Exception
    {
        dao.setPageSize(100);
        List<ReceiptWarn> receiptWarnList = null;
        // Repeats until the query returns an empty page. Each warning handled here must stop
        // matching getRedWarn once its redTag is saved, or the loop would not end.
        do
        {
            receiptWarnList = dao.getRedWarn(new Date());
            sendWarnMessage(receiptWarnList, 1);
        } while (CollectionUtils.isNotEmpty(receiptWarnList));
    }

    @Service(url = "/ods/receipt/send/warnMessage")
    public void sendWarnMessage() throws Exception
    {
        dao.setPageSize(100);
        List<ReceiptWarn> receiptWarnList = null;
        do
        {
            // Same paging loop as the red case, ending when getYellowWarn returns an empty page.
            receiptWarnList = dao.getYellowWarn(new Date());
            sendWarnMessage(receiptWarnList, 0);
        } while (CollectionUtils.isNotEmpty(receiptWarnList));
    }

    /**
     * 红黄牌发送短信
     *
     * @param receiptWarnList 实体
     * @param type            区别红牌或者黄牌
     * @throws Exception
     */
    public void sendWarnMessage(List<ReceiptWarn> receiptWarnList, Integer type) throws Exception
    {

        if (CollectionUtils.isNotEmpty(receiptWarnList))
        {
            Message message = initMessage();
            for (ReceiptWarn receiptWarn : receiptWarnList)
            {
                Receipt receipt = receiptWarn.getReceipt();
                // The flag is set even when no department is left to notify, so the warning is
                // recorded once its turn comes.
                if (type == 0)
                {
                    receiptWarn.setWarningTag(true);
                } else if (type == 1)
                {
                    receiptWarn.setRedTag(true);
                }

                List<Integer> deptIds = getDeptIdList(receipt);
                if (CollectionUtils.isNotEmpty(deptIds))
                {
                    // Looks up the receive records of the departments that have not replied for
                    // this document. The Send is looked up once per receipt because sendMessage
                    // takes its sending department from it.
                    List<ReceiveBase> receiveBaseList = dao.getReceiveBases(deptIds, receipt.getDocumentId());
                    Send send = dao.getSendBydocumentId(receipt.getDocumentId());
                    if (CollectionUtils.isNotEmpty(receiveBaseList))
                    {
                        for (ReceiveBase receiveBase : receiveBaseList)
                        {
                            if (type == 0)
                            {
                                sendMessage(message, receiveBase, send,
                                        Tools.getMessage("ods.receipt.receiptWarn", receiveBase));
                            } else if (type == 1)
                            {
                                sendMessage(message, receiveBase, send,
                                        Tools.getMessage("ods.receipt.receiptRed", receiveBase));
                            }
                        }
                    }
                }
                dao.save(receiptWarn);
            }
        }

    }

    /**
     * Overwrites the sender department, text and links on the shared message before each send. The
     * links point at the not-yet-accepted lists when the receive record is noAccepted, and at the
     * accepted or flowing lists otherwise.
     */
    public void sendMessage(Message message, ReceiveBase receive, Send send, String messageStr)
    {
        message.setFromDeptId(send.getDeptId());
        message.setMessage(messageStr);

        if (receive.getState() == ReceiveState.noAccepted)
            message.setUrls("/ods/receivelist?state=noAccepted&type=receive",
                    "/ods/receivelist?state=noAccepted&state=accepted&type=receive",
                    "/ods/receivelist?state=noAccepted", "/ods/receivelist?state=noAccepted&state=accepted",
                    "/ods/receivelist?type=receive", "/ods/receivelist");
        else
            message.setUrls("/ods/receivelist?state=accepted&type=receive",
                    "/ods/receivelist?state=flowing&state=accepted&type=receive",
                    "/ods/receivelist?state=accepted",
                    "/ods/receivelist?state=flowing&state=accepted",
                    "/ods/receivelist?type=receive", "/ods/receivelist");

        // A named receiver is messaged directly. Otherwise the message goes to the
        // od_exchange_notify role of the receiving department.
        if (receive.getReceiver() != null)
        {
            message.setUserId(receive.getReceiver());
            message.send();
        } else
        {
            message.sendTo("od_exchange_notify", receive.getDeptId());
        }
    }

    /**
     * Fixed settings shared by every warning message: app odexchange, sender 1, delivered by sms
     * and im.
     */
    public Message initMessage()
    {
        Message message = new Message();
        message.setApp("odexchange");
        message.setSender(1);
        message.setMethods("sms", "im");

        return message;
    }

    /**
     * Returns the ids of the receipt's departments that have not replied. The department list is
     * copied before removeAll so the receipt's own collection is left as it was. For example, with
     * departments A, B, C where B replied, the result is [A, C]. No target departments gives an
     * empty list.
     */
    public List<Integer> getDeptIdList(Receipt receipt) throws Exception
    {
        List<Dept> deptList = dao.getReplyDept(receipt.getReceiptId());
        List<Integer> deptIdList = new ArrayList<Integer>();
        List<Dept> allDeptList = new ArrayList<Dept>(receipt.getReceiptDepts());
        Collections.copy(allDeptList, receipt.getReceiptDepts());
        if (CollectionUtils.isNotEmpty(allDeptList))
        {
            if (CollectionUtils.isNotEmpty(deptList))
            {
                allDeptList.removeAll(deptList);
            }

            for (Dept dept : allDeptList)
            {
                deptIdList.add(dept.getDeptId());
            }
        }

        return deptIdList;
    }

}
