/*
 * Presents the latest signed body texts of a workflow instance as attachments. Listing keys each
 * signature by its context name, and fetching hands that key back to EoaService with the instance
 * to load its content. Both file names end in the exchange file type reported by EoaService.
 */
package com.jalderia.ods.e_oa.attachment;

import com.jalderia.ods.attachment.OdAttachmentItem;
import com.jalderia.ods.attachment.OdAttachmentProvider;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.platform.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Inputable;
import net.cyan.nest.annotation.Inject;

public class TextSignAttachmentProvider implements OdAttachmentProvider
{
    @Inject
    private EoaService eoaService;

    @Override
    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        List<DocumentTextSign> signList = eoaService.getLastSignList(instanceId);
        // When there are no signatures, null is returned instead of an empty list.
        if (CollectionUtils.isNotEmpty(signList))
        {
        	List<OdAttachmentItem> odAttachmentItemList=new ArrayList<OdAttachmentItem>();
	        for(DocumentTextSign sign : signList)
	        {
	        	// The key is the context name that getAttachment later gets as id. The label is
	        	// title + "_签批正文." + file type; for example, title "Report" with ofd gives
	        	// "Report_签批正文.ofd".
	        	odAttachmentItemList.add(new OdAttachmentItem(sign.getContextName(),
			                sign.getDocument().getTitle() + "_签批正文." + eoaService.getEoaFileType()));
	        }
	        return odAttachmentItemList;
        }

        return null;
    }

    @Override
    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        // Only the instance and the key are used; stepId has no effect.
        DocumentTextSign sign = eoaService.getLastSign(instanceId, id);

        if (sign != null)
        {
            Attachment attachment = new Attachment();
            // The fetched file is named without the document title, so it differs from the label
            // in the list.
            attachment.setAttachmentName("签批正文." + eoaService.getEoaFileType());
            attachment.setInputable(new Inputable.StreamInput(sign.getContent()));
            attachment.setTag("eoa");

            return attachment;
        }

        return null;
    }
}
