/*
 * Lists the attachments of a received document in a flow instance and returns one attachment by
 * its number. Both public methods call init with the instance and step ids before reading
 * getOdFlowInstance, so that call must come first. Listing reads the document's attachment set.
 * Fetching goes through the attachment DAO, using the document's attachment id and the numeric
 * item id.
 */
package com.jalderia.ods.attachment;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;

public class ReceiveAttachmentProvider extends AbstractAttachmentProvider
{
    /**
     * Static injected provider; get() is called on every fetch rather than keeping a DAO instance.
     */
    @Inject
    private static Provider<AttachmentDao> daoProvider;

    public ReceiveAttachmentProvider()
    {
    }

    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        init(instanceId, stepId);
        OdFlowInstance odFlowInstance = getOdFlowInstance();

        // Only instances of type "receive" are listed; any other type, or a null attachment set,
        // returns null rather than an empty list.
        if ("receive".equals(odFlowInstance.getType()))
        {
            SortedSet<Attachment> attachments = odFlowInstance.getDocument().getAttachments();
            if (attachments != null)
            {
                List<OdAttachmentItem> items = new ArrayList<>(attachments.size());
                for (Attachment attachment : attachments)
                {
                    // The item id is the attachment number as text, e.g. 3 becomes "3", which
                    // getAttachment parses back into a number.
                    items.add(new OdAttachmentItem(attachment.getAttachmentNo().toString(),
                            attachment.getAttachmentName()));
                }

                return items;
            }
        }

        return null;
    }

    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        init(instanceId, stepId);
        OdFlowInstance odFlowInstance = getOdFlowInstance();

        OfficeDocument document = odFlowInstance.getDocument();

        Long attachmentId = document.getAttachmentId();

        if (attachmentId != null)
        {
            // A non-numeric id such as "default" throws NumberFormatException here.
            Integer attachmentNo = Integer.valueOf(id);

            Attachment attachment = daoProvider.get().getAttachment(attachmentId, attachmentNo);
            // The caller receives the cloneAttachment result with its tag cleared, not the object
            // the DAO returned.
            attachment = attachment.cloneAttachment();
            attachment.setTag(null);
            return attachment;
        }

        return null;
    }

}
