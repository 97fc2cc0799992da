/*
 * Flow extension that converts a flow instance's form pages, document text and attachments before
 * a send, and can offer a reset-file action. The platform calls initActions and beforeSend, and
 * each acts only when its EoaTransformConfig flag is on and checkEoaInstanceId finds templates for
 * the instance's business. transformFile runs the three conversions in order: form first, then
 * text, then attachments, stopping at the first one that returns a message. Each conversion
 * catches its own exceptions and turns them into a non-blank message. beforeSend raises that
 * message as a SystemMessageException, which aborts the send. Each conversion writes the name of
 * the file it is processing to the progress info.
 */
package com.jalderia.ods.e_oa.transform;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.dto.FileDto;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.Template;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.print.FormType;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.AbstractFlowExtension;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Action;
import net.cyan.valmiki.flow.BaseDefaultAction;
import net.cyan.valmiki.flow.NodeReceiver;

public class EoaFlowExtension extends AbstractFlowExtension
{
    public static final String RESET_FILE = "resetFile";
    /**
     * Single shared action instance that initActions appends when the reset button is enabled; its
     * name is the RESET_FILE constant.
     */
    public static final Action RESET_FILE_ACTION= new BaseDefaultAction(RESET_FILE, null);

    @Inject
    private EoaService eoaService;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private AttachmentDao attachmentDao;

    @Inject
    protected EOADao templateDao;

    /**
     * Taken from the request context at the start of transformFile; each conversion then writes
     * the name of the file it is processing through it.
     */
    EoaProgressInfo progressInfo;

    @Inject
    private EoaTransformConfig eoaTransformConfig;

    @Override
    public void beforeSend(FlowComponentContext context, Map<String, List<List<NodeReceiver>>> receivers)
            throws Exception
    {
        // Both the config flag and the instance check must pass, otherwise the send goes ahead
        // with no conversion at all.
        if(eoaTransformConfig.getAdvanceTransform() && checkEoaInstanceId(context.getInstanceId()))
        {
            String str= transformFile(getInstanceId(),getStepId(),context);
            // A non-blank result is used as both the message and the detail of the exception, for
            // example "稿纸页转换E笔办文失败" when the form step failed, and the send is blocked.
            if (StringUtils.isNotBlank(str))
            {
                throw new SystemMessageException(str,str);
            }
        }
    }

    @Override
    public void initActions(List<Action> actions, FlowComponentContext context)
            throws Exception
    {
        // The base actions are added first, so the reset action comes after them in the list.
        super.initActions(actions, context);

        if (eoaTransformConfig.getResetFileButton() && checkEoaInstanceId(context.getInstanceId()))
        {
            actions.add(RESET_FILE_ACTION);
        }
    }

    /**
     * 判断是否为Eoa流程
     * @param instanceId
     * @return
     * @throws Exception
     */
    public boolean checkEoaInstanceId(Long instanceId) throws Exception
    {
        // Returns true only when the instance exists, has a business id, and at least one template
        // is counted for that business; a missing instance or business id gives false.
        OdFlowInstance odFlowInstance = templateDao.load(OdFlowInstance.class, instanceId);
        if(odFlowInstance != null && odFlowInstance.getBusinessId() != null)
            return (templateDao.getTemplateCountByBusinessId(
                   odFlowInstance.getBusinessId())).intValue() > 0;
        return false;
    }

    /**
     * 转换这个流程中的稿纸、正文和附件
     */
    public String transformFile(Long instanceId, Long stepId, FlowComponentContext context) throws Exception
    {
        //判断是否为Eoa流程
        if(!checkEoaInstanceId(instanceId))
        {
            // This message is non-blank, so a caller that treats blank as success reads it as a
            // failure.
            return "不是E笔办文流程，无需转换";
        }
        String str=null;

        // If the instance is not found, every conversion is skipped and null is returned, which
        // callers read as success.
        OdFlowInstance odFlowInstance = templateDao.load(OdFlowInstance.class, instanceId);
        if(odFlowInstance != null)
        {
            progressInfo = RequestContext.getContext().getProgressInfo(EoaProgressInfo.class);
            //公文正文、附件、稿纸
            OfficeDocument doc = eoaService.getDocument(instanceId,"default");
            // 转换稿纸内容
            str = transformForm(instanceId,"default",stepId,context);
            // The text is converted only when the form step succeeded and the document has a text
            // file; a document without text goes straight on to its attachments.
            if(StringUtils.isBlank(str))
            {
                if (doc.getText() != null)
                {
                    // 转换公文正文
                    str = transformDocument(instanceId, "default", stepId);
                }
            }
            // Attachments are converted only if no earlier step produced a message, so the first
            // failure message is the one returned.
            if(StringUtils.isBlank(str))
            {
                //转换公文附件
                str = transformAttachment(instanceId, "default", stepId, doc.getAttachmentId(),doc.getDocumentId());
            }
        }
        return str;
    }


    /**
     * 转换公文正文
     * @param instanceId 流程实例id
     * @param contextName 表单上下文名称
     * @param stepId 流程步骤id
     * @return
     */
    public String transformDocument(Long instanceId, String contextName, Long stepId)
    {
        try
        {
            OfficeDocument doc = eoaService.getDocument(instanceId,contextName);
            // The latest sign record for this context decides below whether the text needs
            // converting again.
            DocumentTextSign documentTextSign = eoaService.getLastSign(instanceId, contextName);
            progressInfo.setFileName("公文正文");
            // A text counts as plain text when the extension of its getOtherFileName value is
            // "txt" or its type is "txt"; such texts are never converted.
            boolean isTxtText = "txt".equals(IOUtils.getExtName(doc.getText().getOtherFileName()))
                                ||"txt".equals(doc.getText().getType());
            // The text is converted when no sign record exists yet, or when the record's save type
            // is 1 and the document's last time is missing or later than the record's text update
            // time. For example, a record stamped 10:00 and a document edited at 10:05 triggers a
            // new conversion.
            if(doc != null && eoaService.canTransform(doc.getText()) && !isTxtText)
            {
                //如果正文还没有转换记录，或正文在上次转换后有更新，则重新转换正文
                if(documentTextSign == null||
                   (Integer.valueOf(1).equals(documentTextSign.getSaveType()) &&
                           (doc.getLastTime() == null || doc.getLastTime().after(documentTextSign.getTextUpdateTime()))))
                {
                    // The error message is set, stamped with the current time, step and instance,
                    // before the PDF conversion starts.
                    eoaService.setErrMsg("正文转换失败,时间："+ DateUtils.toString(new Date(),
                            "yyyy-MM-dd HH:mm:ss") + " stepId:"+stepId + " instanceId:"+ instanceId);
                    FileDto fileDto = eoaService.textToPDF(doc);

                    // A null conversion result saves nothing and still counts as success.
                    if (fileDto != null)
                    {
                        // The PDF stream is stored as a new sign record, passing the document's
                        // last time, save type 1 and the result's extension.
                        eoaService.saveDocumentTextSign(fileDto.getInputable().getInputStream(), getInstanceId(),
                                userOnlineInfo.getUserId(), stepId, false, contextName,
                                doc.getDocumentId(), userOnlineInfo.getUserId(), doc.getLastTime(),1,fileDto.getExt());
                    }
                }
            }
            return null;
        }
        catch (Exception e)
        {
            Tools.log(e);
        }
        // Any exception in this method, including one raised while reading the text, ends up here
        // as a fixed failure message.
        return "正文转换E笔办文失败";
    }

    /**
     * 转换公文附件
     * @param instanceId 流程实例id
     * @param contextName 表单上下文名称
     * @param stepId 流程步骤id
     * @param sourceAttachmentId 流程中的原附件
     * @return
     */
    public String transformAttachment(Long instanceId, String contextName, Long stepId, Long sourceAttachmentId,
                                      Long documentId)
    {
        // 如果公文附件不存在，直接结束转换
        if (Null.isNull(sourceAttachmentId))
        {
            // With no attachment id there is nothing to convert, and that counts as success.
            return null;
        }

        // Holds the name of the attachment being processed so that the failure message names it.
        // For example, a failure on "附件一.docx" returns "附件一.docx转换转换E笔办文失败". If the attachment
        // lookup itself fails, the generic "附件" is used.
        String str="附件";
        
        try
        {
            List<Attachment> attachments = attachmentDao.getAttachments(sourceAttachmentId);
            if (CollectionUtils.isNotEmpty(attachments))
            {
                for (Attachment attachment : attachments)
                {
                    str=attachment.getAttachmentName();
                    progressInfo.setFileName("附件：（"+attachment.getAttachmentName()+")");
                    Long attachmentId = attachment.getAttachmentId();
                    Integer attachmentNo=attachment.getAttachmentNo();
                    // The backup lookup is keyed by instance, attachment id and attachment number.
                    AnnexBak annexBak = templateDao.getAnnexBakByInstanceId(instanceId,attachmentId,attachmentNo);
                    // An attachment is converted when it has no backup and has content, or when
                    // its backup has save type 1 and was written before the attachment's upload
                    // time; all other attachments are skipped.
                    if( (annexBak == null && attachment.getContent() != null )||
                        (Objects.nonNull(annexBak) &&  Integer.valueOf(1).equals(annexBak.getSaveType()) &&
                           attachment.getUploadTime().after(annexBak.getWriteTime())))
                    {

                        if(eoaService.canTransform(attachment.getExtName()))
                        {
                            eoaService.setErrMsg("附件转换失败,时间："+DateUtils.toString(new Date(),
                                    "yyyy-MM-dd HH:mm:ss")+" attachmentId:"+
                                    attachment.getAttachmentId()+" attachmentNo:"+attachment.getAttachmentNo());
                            // The converted file comes from getAnnexBak. It is saved only when it
                            // is non-null and its extension is in the service's save-type list.
                            InputFile inputFile = eoaService.getAnnexBak(instanceId,attachmentId,attachmentNo);
                            if(inputFile != null && eoaService.getSaveTypeList().contains(inputFile.getExtName()))
                            {
                                eoaService.saveAnnexBak(inputFile.getInputStream(), getInstanceId(),
                                        userOnlineInfo.getUserId(), attachmentId, attachmentNo, stepId, false,
                                            contextName, documentId,userOnlineInfo.getUserId(),1,
                                            eoaService.getFileType(inputFile.getExtName()));
                            }
                        }
                    }
                }
            }
            // Attachments that were skipped or not saved do not count as failures.
            return null;
        }
        catch (Exception e)
        {
            Tools.log(e);
        }

        return str+"转换转换E笔办文失败";
    }

    /**
     * 转换公文稿纸
     * @param instanceId 流程实例id
     * @param contextName 表单上下文名称
     * @param stepId 流程步骤id
     * @return
     */
    public String transformForm(Long instanceId, String contextName, Long stepId, FlowComponentContext context)
    {
        try
        {
            progressInfo.setFileName("稿纸页");
            // The error text is set once, before any template is processed, and carries the step
            // and instance rather than a template name.
            eoaService.setErrMsg("稿纸转换失败,时间："+DateUtils.toString(new Date(),
                    "yyyy-MM-dd HH:mm:ss")+" stepId:"+stepId + " instanceId:"+ instanceId);
            //找到稿纸
            OdFlowInstance odFlowInstance = templateDao.getOdFlowInstanceById(instanceId);

            // Only templates of FormType.def for the instance's business are used; the other
            // filters are passed as null.
            List<Template> templateList = templateDao.getTemplate(odFlowInstance.getBusinessId(),null,
                    FormType.def,null,null);

            if(CollectionUtils.isNotEmpty(templateList))
            {
                for(Template template: templateList)
                {
                    // Each template is rendered by getSignForm with the current form context and
                    // user. An exception on any template ends the loop and returns the failure
                    // message.
                    eoaService.getSignForm(instanceId,context.getFormContext(),contextName,userOnlineInfo.
                            getUserId(),1,template.getFormName());
                }
            }

            return null;
        }
        catch (Exception e)
        {
            Tools.log(e);
        }

        return "稿纸页转换E笔办文失败";
    }


    @NotSerialized
    @Override
    public String getJsFile()
    {
        return "/ods/e_oa/transform.js";
    }
}
