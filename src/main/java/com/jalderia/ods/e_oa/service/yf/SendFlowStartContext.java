/*
 * Start context for a new flow that inherits its content from an existing source flow instance.
 * Callers set sourceInstanceId and sourceStepId before starting, because getDocument, initForm and
 * getFlowPage all read them. initForm copies the source document's fields into the new form and
 * gathers its attachments. It also adds either the newest form backup or one printed form per
 * print template as a sign sheet. Last, it copies the document's custom attributes into the form.
 */
package com.jalderia.ods.e_oa.service.yf;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dao.yf.LeaderSignDao;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.print.PrintService;
import com.jalderia.ods.print.PrintTemplate;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.form.SystemFormContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyan.arachne.PageClass;
import net.cyan.commons.util.InputFile;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormData;

public class SendFlowStartContext extends OdFlowStartContext
{
    @Inject
    private LeaderSignDao leaderSignDao;

    @Inject
    private EOADao eoaDao;

    @Inject
    private PrintService printService;

    @Inject
    private EoaService eoaService;

    //源自哪一实例
    private Long sourceInstanceId;

    //源自哪一步骤
    private Long sourceStepId;

    private static final String contextName = "default";

    public SendFlowStartContext() {
    }

    public Long getSourceStepId() {
        return sourceStepId;
    }

    public void setSourceStepId(Long sourceStepId) {
        this.sourceStepId = sourceStepId;
    }

    public Long getSourceInstanceId() {
        return sourceInstanceId;
    }

    public void setSourceInstanceId(Long sourceInstanceId) {
        this.sourceInstanceId = sourceInstanceId;
    }

    /**
     * Loads the instance on every call, and the ids it is given are not stored.
     */
    public OdFlowInstance getSourceOdFlowInstance(Long sourceInstanceId) throws Exception {
        return leaderSignDao.load(OdFlowInstance.class,sourceInstanceId);
    }

    @Override
    public OfficeDocument getDocument() throws Exception {
        // The new flow's document is taken from the source instance, so sourceInstanceId has to be
        // set before the base class asks for it.
        OdFlowInstance odFlowInstance = leaderSignDao.load(OdFlowInstance.class,sourceInstanceId);
        return odFlowInstance.getDocument();
    }

    /**
     * Built through the base class factory with this class token, the way
     * SendBusinessService.toSend obtains it.
     */
    public static SendFlowStartContext create() throws Exception {
        return OdFlowStartContext.create(SendFlowStartContext.class);
    }

    @Override
    protected void initForm(SystemFormContext formContext) throws Exception {
        // Base form setup runs first, and the source values are written after it.
        super.initForm(formContext);
        //将源公文的信息填入表单
        OfficeDocument document = getDocument();
        FormData formData = formContext.getFormData();
        // Each source value is written under several field names, e.g. the priority under five, so
        // a target form using any one of these names gets it.
        formData.setValue("文件标题", document.getTitle());
        formData.setValue("文件名称", document.getTitle());
        formData.setValue("发文字号", document.getSendNumber());
        formData.setValue("原文号", document.getSendNumber());
        formData.setValue("主题词", document.getSubject());
        formData.setValue("密级", document.getSecret());
        formData.setValue("原文密级", document.getSecret());
        formData.setValue("秘密密级", document.getSecret());
        formData.setValue("紧级", document.getPriority());
        formData.setValue("紧急", document.getPriority());
        formData.setValue("原文紧级", document.getPriority());
        formData.setValue("原文紧急", document.getPriority());
        formData.setValue("紧急程度", document.getPriority());
        formData.setValue("份数",document.getSendCount());
        //获取附件信息
        List<InputFile> attachmentInputFiles = new ArrayList<>();
        Long attachmentId = document.getAttachmentId();
        // With no attachment id, no attachment files are added, but a sign sheet is still added
        // below.
        if (attachmentId!=null) {
            List<Attachment> attachments = leaderSignDao.getAttachmentsById(attachmentId);
            for (Attachment attachment : attachments) {
                // As in SendBusinessService, a backup copy takes priority over the live
                // attachment.
                AnnexBak annexBak = eoaDao.getAnnexBakByIdAndNo(attachment.getAttachmentId(),attachment.getAttachmentNo());
                if (annexBak!=null) {
                    attachmentInputFiles.add(new InputFile(annexBak.getContent(),annexBak.getAttachmentName()));
                }else {
                    attachmentInputFiles.add(attachment.getInputFile());
                }
            }
        }
        FormBak formBak = leaderSignDao.getNewFormBakByInstance(sourceInstanceId,"default");
        //领导批示、呈批单
        OdFlowInstance odFlowInstance = getSourceOdFlowInstance(sourceInstanceId);
        OdFlowPage flowPage = getFlowPage();
        // With no form backup, each print template of the source business, department and type
        // adds one printed file; with no templates, nothing is added.
        if (formBak==null) {
            List<PrintTemplate> printTemplates = printService.getPrintTemplates(odFlowInstance.getBusinessId(), odFlowInstance.getDeptId(), odFlowInstance.getType());
            for (PrintTemplate template : printTemplates) {
                flowPage.setPrintTemplateId(template.getTemplateId());
                // A template without a form type prints the form named "def".
                flowPage.setPrintFormName(template.getFormType()==null?"def":template.getFormType().toString());
                InputFile inputFile = flowPage.downFormPrint(true);
                attachmentInputFiles.add(inputFile);
            }
        }else {
            InputStream inputStream = formBak.getContent();
            String fileType = eoaService.getEoaFileType();
            // Unlike SendBusinessService, this name has no title prefix: "呈批表." plus the EOA file
            // type.
            attachmentInputFiles.add(new InputFile(inputStream,"呈批表."+fileType));
        }
        // The same file list goes into both field names.
        formData.setValue("附件",attachmentInputFiles);
        formData.setValue("收文附件",attachmentInputFiles);

        // Attributes are written after the fixed fields, so an attribute whose key matches one of
        // them, e.g. "密级", is the last value set for that field.
        Map<String, String> attributes = document.getAttributes();
        Set<Map.Entry<String, String>> entries = attributes.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            formData.setValue(entry.getKey(),entry.getValue());
        }

    }

    /**
     * Resolves the page class registered at "/ods/flow/" plus the source instance type, and points
     * that page at the source step so that downFormPrint prints the source step's form.
     */
    protected OdFlowPage getFlowPage() throws Exception {
        String path = "/ods/flow/" + getSourceOdFlowInstance(sourceInstanceId).getType();
        PageClass pageClass = PageClass.getClassInfo(path);
        OdFlowPage odFlowPage = (OdFlowPage) Tools.getBean(pageClass.getType());
        odFlowPage.setStepId(sourceStepId);
        return odFlowPage;
    }

}
