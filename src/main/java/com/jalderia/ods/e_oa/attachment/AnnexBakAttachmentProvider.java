/*
 * Presents the backed-up annexes of a workflow instance as attachments. The list call turns the
 * latest backups into items keyed by backup id, and the fetch call parses that key back to load
 * one backup's bytes.
 */
package com.jalderia.ods.e_oa.attachment;

import com.jalderia.ods.attachment.OdAttachmentItem;
import com.jalderia.ods.attachment.OdAttachmentProvider;
import com.jalderia.ods.e_oa.entity.AnnexBak;
import com.jalderia.ods.e_oa.service.EoaService;
import com.jalderia.platform.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.Inputable;
import net.cyan.nest.annotation.Inject;

public class AnnexBakAttachmentProvider implements OdAttachmentProvider
{
    @Inject
    private EoaService eoaService;

    @Override
    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        // stepId is not used; the list depends only on the instance.
        List<AnnexBak> annexBakList = eoaService.getLastAnnexBakList(instanceId);

        List<OdAttachmentItem> items=new ArrayList<OdAttachmentItem>();

        for(AnnexBak annexBak : annexBakList)
        {
            // The key is the backup id as text, which getAttachment later reads with
            // Integer.valueOf, so it must fit in an int.
            items.add(new OdAttachmentItem(annexBak.getBakId().toString(), annexBak.getAttachmentName()));
        }

        return items;
    }

    @Override
    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        // A non-numeric id throws NumberFormatException. The lookup uses only the id; instanceId
        // and stepId play no part.
        AnnexBak bak = eoaService.getAnnexBak(Integer.valueOf(id));
        if (bak != null)
        {
            Attachment attachment = new Attachment();
            attachment.setAttachmentName(bak.getAttachmentName());
            attachment.setInputable(new Inputable.StreamInput(bak.getContent()));
            attachment.setTag("eoa");

            return attachment;
        }

        // When no backup has that id, null is returned.
        return null;

    }
}
