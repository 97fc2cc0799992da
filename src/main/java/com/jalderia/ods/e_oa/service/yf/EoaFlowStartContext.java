/*
 * Starts a document flow from a received item (a receive, union, collect or union-deal record) and
 * fills the new form. The receive base is loaded lazily from receiveId and supplies the document,
 * title and business department. start rejects receipts in backed, withdrawn or canceled state and
 * assigns a serial to ordinary receipts. After the parent start, it marks the receipt accepted and
 * stamps its step with an accept time and state 2. initForm copies document metadata into form
 * fields and gathers attachment files from the document, from the instance named by
 * sourceInstanceId, from that instance's collect records and from its form attachments.
 */
package com.jalderia.ods.e_oa.service.yf;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.receivetype.ReceiveTypeService;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.SystemFlowStep;
import com.jalderia.platform.form.FormAttachment;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.organ.Dept;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowStep;
import net.cyan.valmiki.form.FormData;

/**
 *  <b>功能：</b>公文流转的启动过程管理器<br>
 */
public class EoaFlowStartContext extends OdFlowStartContext
{
    @Inject
    private ReceiveTypeService receiveTypeService;

    @Inject
    private LeaderSignDao leaderSignDao;

    /**
     * Id of the ReceiveBase to start from; getReceiveBase loads by it when no receive base was set
     * directly.
     */
    private Long receiveId;

    private ReceiveBase receiveBase;

    /**
     * Serial assigned in start for ordinary receipts; initForm writes it to 编号 only when it is not
     * null.
     */
    private String serial;

    /**
     * Flow instance whose body text, collect records and form attachments initForm pulls in as
     * attachment files.
     */
    private Long sourceInstanceId;

    public Long getSourceInstanceId()
    {
        return sourceInstanceId;
    }

    public void setSourceInstanceId(Long sourceInstanceId)
    {
        this.sourceInstanceId = sourceInstanceId;
    }

    public String getSerial()
    {
        return serial;
    }

    public void setSerial(String serial)
    {
        this.serial = serial;
    }

    public Long getReceiveId()
    {
        return receiveId;
    }

    public void setReceiveId(Long receiveId)
    {
        this.receiveId = receiveId;
    }

    /**
     * Loads once and caches the result. A directly set receive base takes precedence over
     * receiveId, and with neither set this returns null.
     */
    public ReceiveBase getReceiveBase() throws Exception
    {
        if (receiveBase == null && receiveId != null)
        {
            receiveBase = dao.getReceiveBase(receiveId);
        }

        return receiveBase;
    }

    public void setReceiveBase(ReceiveBase receiveBase)
    {
        this.receiveBase = receiveBase;
    }

    /**
     * Factory that builds this subclass through the parent's generic create.
     */
    public static EoaFlowStartContext create() throws Exception
    {
        return create(EoaFlowStartContext.class);
    }

    /**
     * Both document getters need a receive base, from setReceiveBase or receiveId, before they are
     * called.
     */
    @Override
    public Long getDocumentId() throws Exception
    {
        return getReceiveBase().getDocumentId();
    }

    @Override
    public OfficeDocument getDocument() throws Exception
    {
        return getReceiveBase().getDocument();
    }

    /**
     * Returns the form attachments of the source instance's body. It returns an empty list when
     * there is no source instance, when there is no body, or when the lookup throws.
     */
    public List<FormAttachment> getFormAttachment()
    {
        if(sourceInstanceId != null)
        {
            try
            {
                Long bodyId = leaderSignDao.getBodyByInstanceId(sourceInstanceId);
                if(bodyId != null)
                    return leaderSignDao.getFormAttachmentByBodyId(bodyId);
                else
                    return Collections.emptyList();
            }
            catch(Exception e)
            {
                return Collections.emptyList();
            }
        }
        else
            return Collections.emptyList();
    }

    @Override
    @Transactional
    public void start() throws Exception
    {
        // Receipts in backed, withdrawn or canceled state cannot be started; each NoErrorException
        // carries a message key.
        ReceiveBase receiveBase = getReceiveBase();

        if (receiveBase.getState() == ReceiveState.backed)
            throw new NoErrorException("ods.exchange.receiveBacked");

        if (receiveBase.getState() == ReceiveState.withdrawn)
            throw new NoErrorException("ods.exchange.receiveWithdrawn");

        if (receiveBase.getState() == ReceiveState.canceled)
            throw new NoErrorException("ods.exchange.receiveCanceled");

        setTitle(receiveBase.getDocument().getTitle());

        getBusinessContext().setBusinessDeptId(getReceiveBase().getDeptId());

        Receive receive = null;
        Long stepId = null;

        // Each receipt type keeps its step in its own record. Ordinary receipts reach it through
        // the receive base's receive id, and the other types through receiveId. Any other type
        // leaves stepId null, so the step update at the end is skipped.
        ReceiveType type = receiveBase.getType();
        if (type == ReceiveType.receive)
        {
            receive = dao.getReceive(receiveBase.getReceiveId());
            //编号
            com.jalderia.ods.receivetype.ReceiveType receiveType = receiveTypeService.getDao().
                    getReceiveType(receiveBase.getDeptId(),receiveBase.getDocument().getSourceDept());

            // The receive-type rule is looked up by the receiving department and the document's
            // source department. When no rule exists, the receive keeps its current type and
            // serial.
            if(receiveType!=null){
                //处理编号
                 serial = receiveTypeService.getSerial(receiveType, receiveBase.getDeptId());
                receive.setReceiveTypeId(receiveType.getReceiveTypeId());
                receive.setSerial(serial);
            }

            stepId = receive.getStepId();
        }
        else if (type == ReceiveType.union || type == ReceiveType.unionseal)
        {
            stepId = dao.getUnion(receiveId).getStepId();
        }
        else if (type == ReceiveType.collect)
        {
            stepId = dao.getCollect(receiveId).getStepId();
        }
        else if (type == ReceiveType.uniondeal)
        {
            stepId = dao.getUnionDeal(receiveId).getStepId();
        }

        // The receipt, receive and step updates below run only after the parent start returns, so
        // if it throws they are not made.
        super.start();

        // Records the accepting user and the accept time from the business context.
        receiveBase.setState(ReceiveState.accepted);
        receiveBase.setAcceptTime(new Date());
        receiveBase.setReceiver(getBusinessContext().getUserId());
        receiveBase.setReceiverName(getBusinessContext().getUserName());

        dao.update(receiveBase);

        if (receive != null)
        {
            dao.update(receive);
        }

        if (stepId != null)
        {
            // A FlowStep holding only the id, accept time and state 2 is passed to updateStep for
            // the receipt's step.
            FlowStep step = new FlowStep();
            step.setStepId(stepId.toString());
            step.setAcceptTime(new Date());
            step.setState(2);
            getSystemFlowDao().updateStep(step);
        }

    }

    @Override
    protected void initForm(SystemFormContext formContext) throws Exception
    {
        super.initForm(formContext);

        OfficeDocument document = getDocument();
        ReceiveBase receiveBase = getReceiveBase();

        FormData formData = formContext.getFormData();
        getBodyId();

        //签批签发页获取原表单中附件页面的相关内容
        List<FormAttachment> formAttachmentList = getFormAttachment();


        //文件的来文单位是报送单位的全路径，而不是owner
        if(receiveBase.getType() == ReceiveType.collect){
            // For collect receipts, the sender shown is the full name of the collect instance's
            // department; other types use the document's source department.
            Collect collect = dao.getCollect(getReceiveId());
            Dept dept = collect.getCollectInstance().getDept();
            formData.setValue("来文单位", dept.getAllName(1));
        }
        else
            formData.setValue("来文单位", document.getSourceDept());

        // Several field names receive the same value; for example, the priority goes to 紧级, 紧急,
        // 原文紧级, 原文紧急 and 紧急程度, so each of these names is filled.
        formData.setValue("文件标题", document.getTitle());
        formData.setValue("文件名称", document.getTitle());
        formData.setValue("发文字号", document.getSendNumber());
        formData.setValue("原文号", document.getSendNumber());
        formData.setValue("主题词", document.getSubject());
        formData.setValue("密级", document.getSecret());
        formData.setValue("原文密级", document.getSecret());
        formData.setValue("秘密密级",document.getSecret());
        formData.setValue("紧级", document.getPriority());
        formData.setValue("紧急", document.getPriority());
        formData.setValue("原文紧级", document.getPriority());
        formData.setValue("原文紧急", document.getPriority());
        formData.setValue("紧急程度", document.getPriority());
        formData.setValue("份数", document.getSendCount());


        // Files are collected in this order: the source text, this document's attachments, each
        // collect's text and attachments, then the source form attachments.
        List<InputFile> attachmentInputFiles = new ArrayList<>();

        //源流程的正文也加入附件
        OdFlowInstance odFlowInstance = leaderSignDao.load(OdFlowInstance.class, sourceInstanceId);

        // The source instance's body text is added as a file named title plus 正文. plus the text
        // type, so 通知 with type doc gives 通知正文.doc. A failed read is logged and that file is left
        // out.
        if(odFlowInstance != null && odFlowInstance.getDocument() != null)
        {
            OfficeDocument sourceDocument = odFlowInstance.getDocument();
            DocumentText documentText = sourceDocument.getText();
            if(documentText != null)
            {
                try{
                    InputStream textBody = documentText.getTextBody();
                    attachmentInputFiles.add(new InputFile(textBody, sourceDocument.getTitle()+"正文."+documentText.getType()));
                } catch (Exception e)
                 {
                    Tools.log(e);
                    Tools.log("正文不存在");
                }
            }


        }


        if(document.getAttachmentId() != null)
        {
            //通过附件ID获取附件列表
            List<Attachment> attachments = leaderSignDao.getAttachmentsById(document.getAttachmentId());
            for(Attachment attachment : attachments)
            {
                attachmentInputFiles.add(attachment.getInputFile());
            }
        }



        // Collect records whose top instance is the source instance contribute their own text and
        // the attachments of their receipt document.
        List<Collect> collectList = leaderSignDao.getCollectByTopInstanceId(sourceInstanceId);
        if(CollectionUtils.isNotEmpty(collectList))
        {
            for(Collect collect : collectList)
            {

                OfficeDocument osDocument = collect.getDocument();
                if(osDocument != null && osDocument.getText() != null)
                {
                    DocumentText documentText = osDocument.getText();
                    // Unlike the source text above, a failed read here is not
                    // caught and ends initForm.
                    InputStream textBody = documentText.getTextBody();

                    Long stepId = collect.getStepId();
                    //报送会签的部门获取StepReceiver截取名字
                    SystemFlowStep systemFlowStep = leaderSignDao.getSystemFlowStepByStepId(stepId);
                    // The file name is the receiver after the first $ followed by 部门会签意见, so a$财务处
                    // gives 财务处部门会签意见. With no $, indexOf gives -1, the substring starts at 0 and
                    // the whole name is kept.
                    String receiverName = systemFlowStep.getReceiver();
                    String receiver = receiverName.substring(receiverName.indexOf("$")+1) + "部门会签意见";

                    InputFile inputFile = new InputFile(textBody, receiver);
                    attachmentInputFiles.add(inputFile);

                }


                ReceiveBase collectReceiveBase = collect.getReceiveBase();
                OfficeDocument receiveDocument = collectReceiveBase.getDocument();
                if(receiveDocument != null && receiveDocument.getAttachmentId() != null)
                {
                    //通过附件ID获取附件列表
                    List<Attachment> attachments = leaderSignDao.getAttachmentsById(receiveDocument.getAttachmentId());
                    for(Attachment attachment : attachments)
                    {
                        attachmentInputFiles.add(attachment.getInputFile());
                    }
                }

            }
        }

        // Each form attachment of the source body may expand to several attachment files.
        if(CollectionUtils.isNotEmpty(formAttachmentList))
        {
            for(FormAttachment formAttachment :formAttachmentList)
            {
                Long attachmentId = formAttachment.getAttachmentId();

                List<Attachment> attachments = leaderSignDao.getAttachmentsById(attachmentId);
                for(Attachment attachment : attachments)
                    attachmentInputFiles.add(attachment.getInputFile());
            }
        }

        // The same list object is set under both 附件 and 收文附件.
        formData.setValue("附件", attachmentInputFiles);

        formData.setValue("收文附件", attachmentInputFiles);

        // 收文日期 is the time the form is initialized, while 来文日期 is the receipt's send time.
        formData.setValue("收文日期", new Date());

        formData.setValue("来文日期", receiveBase.getSendTime());

        formData.setValue("登记人", businessContext.getUserName());

        if (receiveBase.getDeadline() != null)
            formData.setValue("完成时限", receiveBase.getDeadline());

        if(serial != null){
            formData.setValue("编号", serial);
        }

        // Document attributes are written last, so an attribute with the same name as an earlier
        // field overrides its value.
        for (Map.Entry<String, String> entry : document.getAttributes().entrySet())
        {
            formData.setValue(entry.getKey(), entry.getValue());
        }


    }

    @Override
    protected void initFlowContext(FlowContext flowContext) throws Exception
    {
        super.initFlowContext(flowContext);
        // These are set after the parent initialization, so the instance state 0 and step state 2
        // replace any values it assigned.
        flowContext.getInstance().setState(0);
        flowContext.getStep().setState(2);
    }


    @Override
    @Transactional
    protected void initOdFlowInstance(OdFlowInstance odFlowInstance) throws Exception
    {
        super.initOdFlowInstance(odFlowInstance);
        // Set after the parent initialization, so the instance always ends up unclosed.
        odFlowInstance.setState(OdFlowInstanceState.unclosed);
    }
}
