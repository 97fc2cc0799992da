/*
 * Offers the flow page's print templates as PDF attachments. Item ids join the form name and the
 * template id with a colon. getAttachment splits the id at its first colon, sets the page's print
 * template, form and pdf format, and wraps the generated print file under that file's own name.
 */
package com.jalderia.ods.attachment;

import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.PrintInfo;
import com.jalderia.platform.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.InputFile;

/**
 * 套打单据相关材料提供功能
 *
 */
public class PrintAttachmentProvider extends AbstractAttachmentProvider
{
    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        // init sets the ids that getFlowPage reads to find the instance, its page and the step.
        init(instanceId, stepId);

        List<PrintInfo> printTemplates = getFlowPage().getPrintTemplates();

        List<OdAttachmentItem> items = new ArrayList<OdAttachmentItem>(printTemplates.size());

        for (PrintInfo printInfo : printTemplates)
        {
            items.add(new OdAttachmentItem(printInfo.getFormName() + ":" + printInfo.getTemplateId().toString(),
                    printInfo.getShowName()));
        }

        return items;
    }

    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        init(instanceId, stepId);

        // For f:15 the form name is f and the template id is 15; the part after the colon must
        // parse as an Integer.
        int index=id.indexOf(":");
        String formName=id.substring(0,index);
        Integer templateId = Integer.valueOf(id.substring(index+1));

        OdFlowPage flowPage = getFlowPage();
        flowPage.setPrintTemplateId(templateId);
        flowPage.setPrintFormName(formName);
        flowPage.setPrintFormat("pdf");

        InputFile inputFile = flowPage.downFormPrint(false);
        Attachment attachment = new Attachment();
        attachment.setAttachmentName(inputFile.getName());
        attachment.setInputable(inputFile.getInputable());
        
        return attachment;
    }
}
