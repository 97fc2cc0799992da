/*
 * Lists the body texts of a received document as downloadable items and serves one of them as a
 * stream. The main text is listed under the id "default", and every other non-empty text is listed
 * under its own type. getAttachment maps an id back to a text in the same way. Both methods call
 * init before getOdFlowInstance.
 */
package com.jalderia.ods.attachment;

import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.Inputable;

public class ReceiveTextAttachmentProvider extends AbstractAttachmentProvider
{
    public List<OdAttachmentItem> getAttachments(Long instanceId, Long stepId) throws Exception
    {
        init(instanceId, stepId);
        OdFlowInstance odFlowInstance = getOdFlowInstance();

        if ("receive".equals(odFlowInstance.getType()))
        {
            List<OdAttachmentItem> items = new ArrayList<>();

            OfficeDocument document = odFlowInstance.getDocument();

            String title = document.getTitle();

            DocumentText text = document.getText();
            // textType stays null when there is no usable main text, and then no other text is
            // skipped for having the same type.
            String textType = null;

            // A null or zero file size counts as no main text.
            if (text != null && text.getFileSize() != null && text.getFileSize() > 0)
            {
                textType = text.getType();
                // For example, title "Report" with type "doc" gives id "default" and name
                // "Report.doc".
                items.add(new OdAttachmentItem("default", title + "." + text.getType()));
            }

            for (DocumentText documentText : document.getTexts())
            {
                // Skips texts whose type equals the main text's type, since that content is
                // already listed as "default". It also skips texts with a null or zero size.
                if (documentText != null && documentText.getFileSize() != null
                        && !documentText.getType().equals(textType) && documentText.getFileSize() > 0)
                    items.add(new OdAttachmentItem(documentText.getType(), title + "." + documentText.getType()));
            }

            return items;
        }

        return null;
    }

    public Attachment getAttachment(String id, Long instanceId, Long stepId) throws Exception
    {
        init(instanceId, stepId);
        OdFlowInstance odFlowInstance = getOdFlowInstance();

        OfficeDocument document = odFlowInstance.getDocument();

        DocumentText documentText = null;

        // "default" selects the main text itself; any other id is matched against text types.
        if ("default".equals(id))
            documentText = document.getText();
        else
        {
            for (DocumentText text : document.getTexts())
            {
                // The first text with a matching type wins.
                if (id.equals(text.getType()))
                {
                    documentText = text;
                    break;
                }
            }
        }

        // An unknown id, or a missing main text for "default", returns null.
        if (documentText != null)
        {
            Attachment attachment = new Attachment();
            // The name is built the same way as in the listing, title plus "." plus type.
            attachment.setAttachmentName(document.getTitle() + "." + documentText.getType());
            attachment.setInputable(new Inputable.StreamInput(documentText.getTextBody()));
            return attachment;
        }

        return null;
    }
}
