/*
 * Checks the related-materials page for received documents. Two receive flows are started, and
 * each gets a one-page PDF stored as its text and linked to its document. The page, opened with
 * each flow's instance and step, must list that flow's own text file and never the other flow's.
 */
package com.jalderia.ods.attachment;

import com.jalderia.AppServer;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Related materials: the page lists the materials its providers find for the received document asked for.
 */
public class OdAttachmentPageTest
{
    @Test
    public void theTextOfEachReceivedDocumentIsListed() throws Exception
    {
        // The nanoTime suffix keeps each title unique, so the contains checks cannot match rows
        // left over from earlier runs.
        OdFlowStartContext first = receive("相关材料收文甲" + System.nanoTime());
        OdFlowStartContext second = receive("相关材料收文乙" + System.nanoTime());
        AppServer.Client admin = AppServer.admin();

        String list = admin.get("/ods/attachment?instanceId=" + first.getInstanceId() + "&stepId=" + first.getStepId());
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains(first.getTitle() + ".pdf"));
        // with its type in the 类型 column
        assertTrue(list, list.matches("(?s).*" + first.getTitle() + "\\.pdf</td><td[^>]*>收文正文</td>.*"));
        list = admin.get("/ods/attachment?instanceId=" + second.getInstanceId() + "&stepId=" + second.getStepId());
        assertTrue(list, list.contains(second.getTitle() + ".pdf"));
        // The second flow's page must not show the first title, so the list is scoped to the
        // instance asked for.
        assertFalse(list, list.contains(first.getTitle()));
    }

    /**
     * Starts a receive flow with the given title and attaches a one-page PDF as its document's
     * text.
     */
    private static OdFlowStartContext receive(String title) throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(OdFlowTestData.business(title, "receive"), "receive", title);
        byte[] pdf = OdFlowTestData.pdf(1);
        DocumentText text = new DocumentText();
        text.setDocumentId(flow.getDocumentId());
        text.setType("pdf");
        text.setFileSize((long) pdf.length);
        text.setTextBody(new ByteArrayInputStream(pdf));
        OdFlowTestData.dao().add(text);
        OfficeDocument document = OdFlowTestData.dao().getDocument(flow.getDocumentId());
        // The text is added before its id is read and linked onto the document, which is then
        // saved again.
        document.setTextId(text.getTextId());
        OdFlowTestData.dao().update(document);
        return flow;
    }
}
