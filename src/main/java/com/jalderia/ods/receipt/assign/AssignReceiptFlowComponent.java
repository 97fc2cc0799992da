/*
 * Extends the receipt flow step for the assign type. After the parent has extracted its data, and
 * only on a page that sends a document, it copies the instruction text, source number, source unit
 * and leader from the send form into an AssignReceipt. That note is keyed by the sent document's
 * receipt id and then saved.
 */
package com.jalderia.ods.receipt.assign;

import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.SendableFlowPage;
import com.jalderia.ods.receipt.ReceiptFlowComponent;
import com.jalderia.platform.group.Member;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormData;

/**
 * 批办笺的流程组件
 */
public class AssignReceiptFlowComponent extends ReceiptFlowComponent
{
    @Inject
    private static Provider<AssignReceiptDao> assignReceiptDaoProvider;

    protected String getReceiptType()
    {
        return "assign";
    }

    public void extractData(OdFlowContext context) throws Exception
    {
        super.extractData(context);

        OdFlowPage flowPage = context.getFlowPage();
        if (flowPage instanceof SendableFlowPage)
        {
            AssignReceiptDao assignReceiptDao = assignReceiptDaoProvider.get();

            Long receiptId = ((SendableFlowPage) flowPage).getSendDocument().getReceiptId();
            // A new object is built each time, so fields not set below, such as leaderId when the
            // leader is given only as text, stay null in what is saved.
            AssignReceipt assignReceipt = null;
            if (assignReceipt == null)
            {
                assignReceipt = new AssignReceipt();
                assignReceipt.setReceiptId(receiptId);
            }

            FormData formData = ((SendableFlowPage) flowPage).getSendFormContext().getFormData();

            assignReceipt.setOpinion(formData.getString("批示内容"));
            assignReceipt.setSourceSendNumber(formData.getString("原文号"));
            assignReceipt.setSourceDeptName(formData.getString("来文单位"));
            // A Member value supplies both id and name and a String supplies only the name; any
            // other value leaves both unset.
            Object leaderObj = formData.getValue("批示领导");
            if (leaderObj instanceof Member)
            {
                Member member = (Member) leaderObj;
                assignReceipt.setLeaderId(member.getId());
                assignReceipt.setLeaderName(member.getName());
            } else if (leaderObj instanceof String)
                assignReceipt.setLeaderName((String) leaderObj);

            assignReceiptDao.save(assignReceipt);
        }
    }

    @Override
    public String getJsFile()
    {
        return "/ods/receipt/assign/flow.js";
    }

}
