/*
 * Base flow component for outgoing documents that carry a receipt notice; subclasses supply only
 * the receipt type. beforeShow defaults the receipt receiving department to the business
 * department. extractData builds or updates the document's Receipt from the send form and saves
 * it, then stores its id on the document. deleteFlow removes the receipt along with its
 * type-specific data. sendMessage pushes a reply reminder to one department.
 */
package com.jalderia.ods.receipt;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.AbstractOdFlowComponent;
import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.SendableFlowPage;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.message.Message;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.FormData;
import net.cyan.valmiki.form.components.MultipleSelectableData;
import net.cyan.valmiki.form.components.SimpleSelectableData;

/**
 * 回执流程抽像类
 */
public abstract class ReceiptFlowComponent extends AbstractOdFlowComponent
{
    /**
     * The service is static and fetched through the provider on each use, so every method gets the
     * DAO via serviceProvider.get().
     */
    @Inject
    protected static Provider<ReceiptService> serviceProvider;

    protected abstract String getReceiptType();

    @Override
    public void initForm(FormContext formcontext, OdFlowContext odContext) throws Exception
    {
        super.initForm(formcontext, odContext);
    }

    @Override
    public void beforeShow(OdFlowContext odContext) throws Exception
    {
        super.beforeShow(odContext);

        OdFlowPage odFlowPage=odContext.getFlowPage();

        if(odFlowPage instanceof SendableFlowPage)
        {
            FormContext formContext = ((SendableFlowPage) odFlowPage).getSendFormContext();
            Object receiptDeptData = formContext.getData("回执接收部门");
            if(receiptDeptData instanceof SimpleSelectableData)
            {
                SimpleSelectableData<Member> receiptDept =(SimpleSelectableData<Member> )receiptDeptData;

                // A default is set only when nothing is chosen, either no item or an item without
                // an id. A department the user already picked is kept.
                if(receiptDept.getItem()==null || receiptDept.getItem().getId()==null)
                {
                    Integer businessDeptId = odContext.getBusinessDeptId();
                    String businessDeptName = odContext.getBusinessContext().getBusinessDeptName();

                    receiptDept.setItem(new Member(MemberType.dept, businessDeptId, businessDeptName));
                }
            }
        }
    }

    @Override
    public void deleteFlow(OdFlowInstance instance) throws Exception
    {
        ReceiptService service = serviceProvider.get();
        ReceiptDao dao = service.getDao();

        Long documentId = instance.getDocumentId();

        Receipt receipt = dao.getReceiptByDocumentId(documentId);
        if (receipt !=null)
        {
            ReceiptComponent component = ReceiptComponents.getComponent(receipt.getType());
            // The type-specific component deletes its data first, using the receipt's type and id.
            // Only then is the receipt entity itself deleted.
            component.delete(receipt.getReceiptId());
            dao.delete(receipt);
        }
    }

    @Override
    public void extractData(OdFlowContext context) throws Exception
    {
        ReceiptService service = serviceProvider.get();
        ReceiptDao dao = service.getDao();

        OdFlowPage flowPage = context.getFlowPage();

        if (flowPage instanceof SendableFlowPage)
        {
            SendableFlowPage sendFlowPage = (SendableFlowPage) flowPage;

            Long documentId = sendFlowPage.getSendDocumentId();
            OfficeDocument sendDocument = sendFlowPage.getSendDocument();

            Receipt receipt = dao.getReceiptByDocumentId(documentId);

            // An existing receipt for the document is reused, so running extraction again updates
            // it instead of adding a second one. The creator is set only when the receipt is first
            // created.
            if (receipt == null)
            {
                receipt = new Receipt();
                receipt.setDocumentId(documentId);
                receipt.setCreator(context.getUserId());
            }

            receipt.setTitle(sendDocument.getTitle());
            receipt.setSendNumber(sendDocument.getSendNumber());
            // Title, send number and type are overwritten on every extraction, so they follow the
            // current document and subclass.
            receipt.setType(getReceiptType());

            FormData formData = sendFlowPage.getSendFormContext().getFormData();

            SimpleSelectableData<Member> acceptDeptData = (SimpleSelectableData<Member>) formData.getData("回执接收部门");
            Integer deptId = null;
            if (acceptDeptData!=null && acceptDeptData.getItem()!=null)
                deptId = acceptDeptData.getItem().getId();

            // Falls back to the business department when the field is absent or empty. For
            // example, if no receiving department is chosen, deptId becomes
            // context.getBusinessDeptId().
            if(deptId==null)
                deptId = context.getBusinessDeptId();

            receipt.setDeptId(deptId);

            receipt.setDeadline(formData.getDate("回执回复时限"));
            receipt.setWarningTime(formData.getDate("回执预警时间"));

            List<User> authUsers = receipt.getAuthUsers();
            User createUser = sendFlowPage.getSendCreateUser();
            // The send creator is added once. A new list starts with just the creator, and an
            // existing list gets the creator only if contains reports it missing.
            if (authUsers == null)
            {
                receipt.setAuthUsers(authUsers = new ArrayList<User>());
                authUsers.add(createUser);
            }
            else if (!authUsers.contains(createUser))
                authUsers.add(createUser);

            MultipleSelectableData<Member> fillDeptsData = (MultipleSelectableData<Member>) formData.getData("回执填报部门");

            // Only members of type dept become receipt departments. If the selection holds only
            // users, depts stays empty and the receipt keeps its previous departments.
            if (fillDeptsData != null && fillDeptsData.getItems() != null &&  fillDeptsData.getItems().size() > 0)
            {
                List<Dept> depts = new ArrayList<Dept>();
                for (Member member : fillDeptsData.getItems())
                    if (member.getType() == MemberType.dept)
                        depts.add(dao.getDept(member.getId()));

                if (depts.size() > 0)
                    receipt.setReceiptDepts(depts);

            }
            else
            {
                // With no fill departments selected, the service derives them from the document. A
                // null result leaves the current departments unchanged.
                List<Dept> receiptDepts = service.getReceiptDepts(sendDocument);

                if (receiptDepts != null)
                    receipt.setReceiptDepts(receiptDepts);
            }

            dao.save(receipt);
            // The id is read after save, so the document takes the receipt's id as it stands after
            // saving.
            sendDocument.setReceiptId(receipt.getReceiptId());
        }
    }

    /**
     * 发送填报提醒消息
     *
     * @param receiptId   文件回执通知单ID
     * @param deptId      接收部门id
     * @throws Exception 执行过程中抛出的异常
     */
    public void sendMessage(Long receiptId, Integer deptId) throws Exception
    {
        // The receipt is loaded to fill the message text and sending department. The forced
        // message uses the online delivery methods and is sent under "od_exchange_notify" to the
        // given department.
        ReceiptDao dao = serviceProvider.get().getDao();

        Receipt receipt = dao.getReceipt(receiptId);

        Message message = new Message();

        message.setApp("od_receipt");
        message.setMessage(Tools.getMessage("ods.receipt.replyRemind", receipt));
        message.setForce(true);
        message.setFromDeptId(receipt.getDeptId());
        message.setMethods(Message.getOnlineMethods());

        message.setFunction("meetReceipt");

        message.sendTo("od_exchange_notify", deptId);
    }

    @Override
    public String getJsFile()
    {
        return "/ods/receipt/flow.js";
    }

}
