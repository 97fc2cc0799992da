/*
 * Generates a PDF of the current form and attaches it to the flow's document after a send, but
 * only when the instance's "confirmed" context variable reads "true". afterSend loads the stored
 * flow instance and builds the attachment name from the department name. It deletes any existing
 * attachment with that exact file name and picks the next attachment number. It then calls
 * createFile, which prints the form, saves the attachment record, links it to the document if
 * needed and uploads the file. Finally it resets the flag, so a later send regenerates nothing
 * until "confirmed" is set again.
 */
package com.jalderia.ods.workreport;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.AbstractOdFlowComponent;
import com.jalderia.ods.flow.OdFlowContext;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.workreport.dao.WorkReportDao;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import net.cyan.commons.file.CommonFileService;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.DateUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.Null;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.FlowInstance;
import net.cyan.valmiki.flow.NodeReceiver;

/**
 * 工作上报流程组件
 */
public class WorkReportFlowComponent extends AbstractOdFlowComponent
{
    /**
     * Data access used to load the flow instance, delete old attachments and save the new
     * attachment and the document.
     */
    @Inject
    private WorkReportDao workReportDao;

    @Inject
    private CommonFileService fileService;

    /**
     * Supplies the current user and department IDs that are stamped on the generated attachment.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 流程发送之后，如果confirmed=true，则将当前表单打印生成pdf附件并保存到公文的附件中。
     *
     * @param context     流程执行过程的上下文
     * @param receiverMap 接收人列表
     * @throws Exception
     */
    @Override
    public void afterSend(OdFlowContext context, Map<String, List<List<NodeReceiver>>> receiverMap) throws Exception
    {
        FlowInstance instance = context.getFlowContext().getInstance();
        boolean remake = false;
        // The variable is turned into text before comparing, so it must read exactly "true" to
        // trigger generation.
        String confirmed = StringUtils.toString(instance.getContextVariable("confirmed"));
        if ("true".equals(confirmed))
            remake = true;

        if (remake)
        {
            OdFlowInstance odFlowInstance = (OdFlowInstance) workReportDao.load(OdFlowInstance.class, instance.getInstanceId());
            String deptName = odFlowInstance.getDept().getDeptName();
            String attachName = Tools.getMessage("com.jalderia.ods.workreport.attachName", deptName, null);
            OfficeDocument document = odFlowInstance.getDocument();
            SortedSet<Attachment> attachments = document.getAttachments();
            // Starts at 1, so a document without attachments gets attachment number 1.
            int attachNo = 1;
            if (CollectionUtils.isNotEmpty(attachments))
            {
                for (Attachment attachment : attachments)
                {
                    //删除之前生成的同名附件
                    if (attachName.equals(attachment.getFileName()))
                    {
                        attachment.delete();
                        workReportDao.delete(attachment);
                    }
                    // Runs for every attachment, deleted ones included, so the new number is one
                    // past the highest existing. For example, numbers 1 and 3 give max(1, 2, 4) =
                    // 4.
                    attachNo = Math.max(attachNo, attachment.getAttachmentNo() + 1);
                }
            }
            // The document's attachment ID may be null here; createFile then links the new
            // attachment's ID back to the document.
            createFile(document.getAttachmentId(), attachNo, attachName, context, document);
            instance.setContextVariable("confirmed", false);
        }
    }

    private void createFile(Long attachId, Integer attachNo, String attachName, OdFlowContext context,
                            OfficeDocument document) throws Exception
    {
        OdFlowPage flowPage = context.getFlowPage();
        // The format must be set before downFormPrint so that the printed output is PDF.
        flowPage.setPrintFormat("pdf");
        // The template ID comes from a message key and is parsed as an integer, so a non-numeric
        // value throws before anything is saved.
        Integer printTemplateId = Integer.valueOf(Tools.getMessage("com.jalderia.ods.workreport.printTemplateId"));
        InputFile inputFile = flowPage.downFormPrint(printTemplateId, null, true);
        inputFile.setName(attachName);

        // The current time in milliseconds becomes the file ID at the end of the storage path.
        String path = createFullPath(StringUtils.toString(new Date().getTime()));
        Attachment attachment = new Attachment();
        attachment.setAttachmentId(attachId);
        attachment.setAttachmentNo(attachNo);
        attachment.setAttachmentName(attachName);
        attachment.setFileName(attachName);
        attachment.setFilePath(path);
        attachment.setFileSize(inputFile.size());
        attachment.setUploadTime(new Date());
        attachment.setUserId(userOnlineInfo.getUserId());
        attachment.setDeptId(userOnlineInfo.getDeptId());
        attachment.setTag("form");
        // The record is saved before its ID is read below, so the document gets the ID held after
        // the save.
        workReportDao.save(attachment);
        //公文原来没有附件ID时，把新生成的附件ID保存到公文
        if(Null.isNull(attachId))
        {
            document.setAttachmentId(attachment.getAttachmentId());
            workReportDao.save(document);
        }
        // The upload runs last, after the database records are written, using the content produced
        // by the print.
        fileService.upload(path, inputFile.getInputable());
    }

    /**
     * Builds a path of the form yyyyMM/yyyyMMdd/attachment/form/report/<fileId>, grouping files
     * into month and day folders from the current time.
     */
    private String createFullPath(String fileId)
    {
        return String.format("%s/%s/attachment/form/report/%s", DateUtils.toString(new Date(), "yyyyMM"),
                DateUtils.toString(new Date(), "yyyyMMdd"), fileId);
    }
}
