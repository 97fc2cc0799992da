/*
 * Presents the latest signed-form backups of a workflow instance as attachments. Listing keys each
 * backup by its context name, and fetching passes that key back to EoaService with the instance to
 * load the content. Both file names end in the exchange file type reported by EoaService.
 */
package com.jalderia.ods.e_oa.attachment;

import com.jalderia.ods.attachment.OdAttachmentItem;
import com.jalderia.ods.attachment.OdAttachmentProvider;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.platform.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.Inputable;
import net.cyan.nest.annotation.Inject;

public class FormBakAttachmentProvider implements OdAttachmentProvider
{
    @Inject
    private EoaService eoaService;

    @Override
    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        List<FormBak> formBakList = eoaService.getLastFormBak(instanceId);
        // With no backups, the method returns null rather than an empty list.
        if (CollectionUtils.isNotEmpty(formBakList))
        {
        	List<OdAttachmentItem> odAttachmentItemList=new ArrayList<OdAttachmentItem>();
	        for(FormBak formBak : formBakList)
	        {
	        	// The context name is the key that getAttachment receives as id. The display name
	        	// joins the document title, the suffix and the file type; for example, title
	        	// "Notice" with pdf gives "Notice_签批表单.pdf".
	        	odAttachmentItemList.add(new OdAttachmentItem(formBak.getContextName(),
			                formBak.getDocument().getTitle() + "_签批表单." + eoaService.getEoaFileType()));
	        }
	        return odAttachmentItemList;
        }
        return null;
    }

    @Override
    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        // The lookup uses the instance and the context-name key, and the third argument is passed
        // as null; stepId is ignored.
        FormBak formBak = eoaService.getLastSourceFormBak(instanceId, id, null);
        if (formBak != null)
        {
            Attachment attachment = new Attachment();
            // Unlike the list entry, this name has no document title, only the suffix and file
            // type.
            attachment.setAttachmentName("签批表单." + eoaService.getEoaFileType());
            attachment.setInputable(new Inputable.StreamInput(formBak.getContent()));
            attachment.setTag("eoa");

            return attachment;
        }

        return null;
    }
}
