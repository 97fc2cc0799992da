/*
 * Links document exchange to receipts. When a receive record is withdrawn or sent back, the
 * receiving department's share of the document's receipt is removed. deleteReceipt returns early
 * unless the record is of type receive and its document points to an existing receipt. It also
 * stops if another receive of the same document and department is still active. Otherwise it drops
 * that department's reply and link. It deletes the whole receipt when that department was the only
 * one. It then asks the receipt type's component to delete its data for the department.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Back;
import com.jalderia.ods.exchange.ExchangeDao;
import com.jalderia.ods.exchange.OdExchangeComponent;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Null;
import net.cyan.nest.annotation.Bean;
import net.cyan.nest.annotation.Inject;

/**
 * 公文传输相关的桥接组件
 */
@Bean
public class ReceiptExchangeComponent implements OdExchangeComponent
{

    @Inject
    private ReceiptDao dao;

    @Inject
    private ExchangeDao exchangeDao;

    public void deleteReceipt(ReceiveBase receiveBase) throws Exception
    {
        if (receiveBase.getType() != ReceiveType.receive)
            return;

        OfficeDocument document = receiveBase.getDocument();
        if (document == null)
            return;

        if (document.getReceiptId() == null)
            return;

        Receipt receipt = dao.getReceipt(document.getReceiptId());
        if (receipt == null)
            return;

        List<ReceiveBase> receives = exchangeDao.getReceivesByDocumentIdAndDeptId(receiveBase.getDocumentId(),
                ReceiveType.receive, receiveBase.getDeptId());

        // If any other receive for the same document and department is not backed, withdrawn or
        // canceled, the department still holds the document, so nothing is removed. For example,
        // with two receives where this one is being withdrawn and the other is still active, the
        // method returns here.
        for (ReceiveBase other : receives)
        {
            if (other.getState() != ReceiveState.backed && other.getState() != ReceiveState.withdrawn
                    && other.getState() != ReceiveState.canceled && !other.getReceiveId().equals(receiveBase.getReceiveId()))
                return;
        }

        List<Dept> depts = receipt.getReceiptDepts();
        if (CollectionUtils.isNotEmpty(depts))
        {
            for (Dept dept : depts)
            {
                // Only the entry for the receiving department is handled. The loop breaks after
                // the first match, so a duplicated department is cleared only once.
                if (!dept.getDeptId().equals(receiveBase.getDeptId()))
                    continue;

                ReceiptReply reply = dao.get(ReceiptReply.class, receipt.getReceiptId(), dept.getDeptId());
                if (reply != null)
                    dao.delete(reply);

                dao.deleteReceiptDept(receipt.getReceiptId(), dept.getDeptId());

                break;
            }

            //只有一个填报部门且为本部门时，删除回执通知单
            if (depts.size() == 1 && depts.get(0).getDeptId().equals(receiveBase.getDeptId()))
            {
                dao.deleteReceipt(receipt.getReceiptId());

                // Resets the document's receipt reference and saves it, so the document no longer
                // points to the deleted receipt.
                document.setReceiptId(Null.Long);
                dao.update(document);
            }
        }

        // This runs whenever the early checks pass, including when the receipt lists no
        // departments.
        ReceiptComponent component = ReceiptComponents.getComponent(receipt.getType());
        component.delete(receipt.getReceiptId(), receiveBase.getDeptId());
    }

    @Override
    public void withdraw(ReceiveBase receiveBase, Integer userId) throws Exception
    {
        deleteReceipt(receiveBase);
    }

    @Override
    public void back(Back back) throws Exception
    {
        // A Back only carries the receive id, so the receive record is loaded before the shared
        // deletion runs.
        ReceiveBase receiveBase = dao.load(ReceiveBase.class, back.getReceiveId());

        deleteReceipt(receiveBase);
    }
}
