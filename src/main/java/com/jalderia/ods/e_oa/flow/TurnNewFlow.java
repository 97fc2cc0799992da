/*
 * Service page that forwards the current received document to other departments as a new outgoing
 * document. dealDocument builds and stores a new OfficeDocument that copies the original's
 * metadata and bundles its attachments, approval form and body into one attachment list.
 * initReceiveBase then writes a ReceiveBase and Receive pair for each target department, plus one
 * Send record. The current user's department and the business context supply the sender fields.
 */
package com.jalderia.ods.e_oa.flow;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.ods.exchange.Receive;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveMethod;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.exchange.ReceiveType;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.exchange.SendState;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.ReceiveFlowPage;
import com.jalderia.ods.print.FormType;
import com.jalderia.ods.print.PrintService;
import com.jalderia.ods.print.PrintTemplate;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.PageAttachmentList;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.organ.Dept;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.PageClass;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Inputable;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

@Service
public class TurnNewFlow extends ReceiveFlowPage
{
    @Inject
    private LeaderSignDao leaderSignDao;

    @Inject
    private EOADao eoaDao;

    @Inject
    private PrintService printService;

    @Inject
    private EoaService eoaService;

    /**
     * Entry point. When a step id is given, it is set before the document is built. The receive
     * records returned by initReceiveBase are not passed back to the caller.
     */
    @Service(url = "/ods/newflow/sendPage", method = HttpMethod.all)
    @ObjectResult
    public void odTurnNewSend(List<Integer> deptIds, Long currentStepId) throws Exception
    {
        if(currentStepId != null)
        {
            setStepId(currentStepId);
        }
        initReceiveBase(deptIds, dealDocument());
    }


    /**
     * Builds the outgoing document from the original document of this flow instance, stores it,
     * and returns it with its new document id. getInstanceId must name an existing flow instance,
     * because its documentId is read without a null check.
     */
    private OfficeDocument dealDocument() throws Exception
    {
        OfficeDocument document = new OfficeDocument();
        document.setSourceDept(userOnlineInfo.getDept().getAllName(1));
        String sourceDeptCode ;
        // Prefers the department's organisation code and falls back to its department code when
        // the organisation code is empty.
        if(!StringUtils.isEmpty(userOnlineInfo.getDept().getOrgCode()))
        {
            sourceDeptCode = userOnlineInfo.getDept().getOrgCode();
        } else
        {
            sourceDeptCode = userOnlineInfo.getDept().getDeptCode();
        }
        document.setSourceDeptCode(sourceDeptCode);
        document.setCreateDeptId(getBusinessDeptId());


        // 根据流程查原件公文文号和标题
        document.setSourceDept(getBusinessContext().getBusinessDept().getAllName(1));
        OdFlowInstance odFlowInstance = eoaDao.get(OdFlowInstance.class,getInstanceId());
        OfficeDocument officeDocumentreceive = eoaDao.get(OfficeDocument.class,odFlowInstance.getDocumentId());
        document.setTitle(officeDocumentreceive.getTitle());
        document.setSendNumber(officeDocumentreceive.getSendNumber());
        document.setPriority(officeDocumentreceive.getPriority());
        document.setSigner(officeDocumentreceive.getSigner());
        document.setSignTime(officeDocumentreceive.getSignTime());
        // The new document gets the fixed body text 正文详见附件, stored as a doc text, while the real
        // body is added further down as an attachment. getBytes encodes it with the platform
        // default charset.
        DocumentText sendText =new DocumentText();
        String text = "正文详见附件";
        sendText.setTextBody(new Inputable.ByteInput(text.getBytes()).getInputStream());
        sendText.setType("doc");
        eoaDao.add(sendText);
        // Reads the text id only after the text has been added through eoaDao.
        document.setTextId(sendText.getTextId());

        List<InputFile> attachmentInputFiles = new ArrayList<InputFile>();
        // 获取原件的附件

        Long attachmentId = officeDocumentreceive.getAttachmentId();
        // If the original has no attachment id, none of its attachments are carried over.
        if(attachmentId!=null)
        {
            List<Attachment> attachments=leaderSignDao.getAttachmentsById(attachmentId);
            for(Attachment attachment:attachments)
            {
                // Looks up a backup by attachment id and number. When a backup exists, its content
                // and stored name replace the live attachment.
                AnnexBak bak = eoaDao.getAnnexBakByIdAndNo(attachment.getAttachmentId(),attachment.getAttachmentNo());
                // 附件有备份时使用备份内容
                if(bak != null)
                {
                    attachmentInputFiles.add(new InputFile(bak.getContent(),bak.getAttachmentName()));
                }else
                {
                    attachmentInputFiles.add(attachment.getInputFile());
                }
            }

        }

        // A stored form backup for this instance under the default key is used in place of
        // printing the form.
        FormBak formBak = leaderSignDao.getNewFormBakByInstance(odFlowInstance.getInstanceId(),"default");

        // Resolves the page bean registered for this flow type; for example, type X gives
        // /ods/flow/X. The bean is then set to the current step before any form is printed.
        PageClass pageClass = PageClass.getClassInfo("/ods/flow/" + odFlowInstance.getType());

        OdFlowPage flowPage = (OdFlowPage)Tools.getBean(pageClass.getType());

        flowPage.setStepId(Long.valueOf(getFlowContext().getStep().getStepId()));

        if(formBak == null)
        {
            //呈批表

            List<PrintTemplate> printTemplates = printService.getPrintTemplates(odFlowInstance.getBusinessId(),
                    odFlowInstance.getDeptId(), odFlowInstance.getType());
            // Only templates whose form type is def or null are printed, and each one adds a file,
            // so two such templates add two form files. The template id is set on the shared
            // flowPage before every print.
            for(PrintTemplate template : printTemplates)
            {
                flowPage.setPrintTemplateId(template.getTemplateId());
                if(template.getFormType() == FormType.def || template.getFormType() == null)
                {
                    //是表单打印
                    flowPage.setPrintFormName("def");
                }else
                {
                    continue;
                }
                //获取打印表单
                attachmentInputFiles.add(flowPage.downFormPrint(true));
            }

        }
        else
        {
            InputStream inputStream = formBak.getContent();
            // The backup's file name takes the extension that eoaService returns; for example, a
            // return of pdf gives 呈批表.pdf.
            String fileType = eoaService.getEoaFileType();
            attachmentInputFiles.add(new InputFile(inputStream,"呈批表." + fileType));
        }

        // A signed-draft body for this instance, when present, is attached as the body. Without
        // it, the received text is attached as 正文.doc, and only if that text exists.
        DocumentTextSign documentTextSign = eoaDao.getTextSign(getInstanceId(),null,null);
        if(documentTextSign == null)
        {
            //非签批稿正文
            DocumentText receiveText = getDocument().getText();
            if(receiveText != null)
            {
                attachmentInputFiles.add(new InputFile(receiveText.getTextBody(),"正文.doc"));
            }
        } else
        {
            //签批稿正文
            String fileType = eoaService.getEoaFileType();
            attachmentInputFiles.add(new InputFile(documentTextSign.getContent(),"正文签批件." + fileType));
        }





        // All gathered files are saved as one new attachment list under the current user with the
        // tag ods.eoa. Its id becomes the document's attachment id before the document itself is
        // added.
        PageAttachmentList pageAttachmentList = new PageAttachmentList();

        pageAttachmentList.setFiles(attachmentInputFiles.toArray(new InputFile[attachmentInputFiles.size()]));

        document.setAttachmentId(pageAttachmentList.save(userOnlineInfo.getUserId(),null,"ods.eoa"));
        eoaDao.add(document);
        return document;

    }


    /**
     * Creates receive records for each non-null department id and one Send record for the whole
     * batch. A null or empty list returns null and writes nothing. A list holding only nulls still
     * writes the Send record.
     */
    @Transactional
    private List<ReceiveBase> initReceiveBase(List<Integer> deptIds,OfficeDocument document) throws Exception
    {
        List<ReceiveBase> receiveList = null;

        if(CollectionUtils.isNotEmpty(deptIds))
        {
            receiveList = new ArrayList<ReceiveBase>();

            for(Integer deptId : deptIds)
            {
                if(deptId != null)
                {
                    ReceiveBase receiveBase = new ReceiveBase();
                    Dept dept = eoaDao.get(Dept.class, deptId);
                    // An unknown department id stops the batch with a NoErrorException that names
                    // that id.
                    if(dept == null)
                    {
                        throw new NoErrorException("接受单位：" + deptId + "没有匹配关联单位");
                    }
                    receiveBase.setDeptId(deptId);
                    receiveBase.setDept(dept);
                    receiveBase.setSendTime(new Date());
                    receiveBase.setType(ReceiveType.receive);
                    receiveBase.setMethod(ReceiveMethod.system);
                    receiveBase.setState(ReceiveState.noAccepted);
                    receiveBase.setSendType("主送");
                    // Copies the document's id, number, title, source and priority into the
                    // receive record, which carries the system method, the main-send type and the
                    // noAccepted state.
                    receiveBase.setDocumentId(document.getDocumentId());
                    receiveBase.setSourceDeptId(document.getCreateDeptId());
                    receiveBase.setSendNumber(document.getSendNumber());
                    receiveBase.setTitle(document.getTitle());
                    receiveBase.setSourceDeptName(document.getSourceDept());
                    receiveBase.setPriority(document.getPriority());
                    receiveBase.setSourceDeptId(document.getCreateDeptId());
                    eoaDao.add(receiveBase);
                    receiveList.add(receiveBase);

                    // The Receive row reuses the receiveId assigned when receiveBase was added, so
                    // it must come after that add. Its sender and source are the user's department
                    // id written as text.
                    Receive receive = new Receive();
                    receive.setReceiveId(receiveBase.getReceiveId());
                    receive.setSender(userOnlineInfo.getDeptId() + "");
                    receive.setSyned(true);
                    receive.setSyned1(false);
                    receive.setSourceId(userOnlineInfo.getDeptId()+"");
                    eoaDao.add(receive);
                }
            }

            //生成发文记录
            Send send = new Send();
            // One Send record covers the whole batch, however many departments receive it.
            send.setState(SendState.sended);
            send.setDeptId(getBusinessDeptId());
            send.setCreateDeptId(userOnlineInfo.getDeptId());
            send.setCreator(userOnlineInfo.getUserId());
            send.setDocumentId(document.getDocumentId());
            send.setSendTime(new Date());
            send.setCreatorName(userOnlineInfo.getUserName());
            send.setSender(userOnlineInfo.getUserId());
            send.setSendNumberString(document.getSendNumber());
            send.setTitle(document.getTitle());
            eoaDao.add(send);
        }

        return receiveList;

    }
}
