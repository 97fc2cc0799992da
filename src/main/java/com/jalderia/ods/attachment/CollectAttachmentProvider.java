/*
 * Offers the countersign opinion documents of a flow instance as attachments. Listing walks all
 * collects under the top-level instance and keeps those whose receive has ended and whose document
 * has text, using the receive id as item id. Fetching by that id loads the collect, checks that it
 * belongs to the same instance and wraps its text body as an attachment.
 */
package com.jalderia.ods.attachment;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.ReceiveState;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.platform.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.Inputable;
import net.cyan.nest.annotation.Inject;

/**
 * 会签意见相关材料提供者
 *
 */
public class CollectAttachmentProvider implements OdAttachmentProvider
{
    @Inject
    private OdFlowDao odFlowDao;

    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        List<Collect> collects = odFlowDao.getCollectsByTopInstanceId(instanceId);
        List<OdAttachmentItem> items = new ArrayList<OdAttachmentItem>(collects.size());
        for (Collect collect : collects)
        {
            ReceiveBase receiveBase=collect.getReceiveBase();
            // Only ended receives with a document count; the text check below also drops documents
            // that have no text record.
            if (receiveBase.getState()== ReceiveState.end && collect.getDocumentId() != null)
            {
                DocumentText text = collect.getDocument().getText();
                // The name is the department name, the opinion label, a dot and the text type,
                // which serves as the file extension.
                if (text != null)
                    items.add(new OdAttachmentItem(collect.getReceiveId().toString(), collect.getReceiveBase().getDept().getDeptName()+"会签意见."+text.getType()));
            }

        }

        return items;
    }

    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        Collect collect = odFlowDao.getCollect(Long.valueOf(id));
        // An id on its own could name a collect of another instance, so membership is checked
        // against this instance's collects.
        if (collect != null && belongsToInstance(collect, instanceId))
        {
            OfficeDocument document = collect.getDocument();
            if (document != null)
            {
                DocumentText text = document.getText();
                if (text != null)
                {
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentName(collect.getReceiveBase().getDept().getDeptName() + "会签意见." + text.getType());
                    attachment.setInputable(new Inputable.StreamInput(text.getTextBody()));
                    return attachment;
                }
            }
        }

        return null;
    }

    /**
     * Matches by receive id and reloads the instance's collects on each call; a collect with a
     * null receive id never matches.
     */
    private boolean belongsToInstance(Collect collect, Long instanceId) throws Exception
    {
        for (Collect c : odFlowDao.getCollectsByTopInstanceId(instanceId))
        {
            if (c.getReceiveId() != null && c.getReceiveId().equals(collect.getReceiveId()))
                return true;
        }

        return false;
    }
}
