/*
 * Stores a document and an OdFlowInstanceQ row that carries the document's title, its text and
 * department 1. It then calls the search API with words taken from that text and expects the title
 * in the reply. The text is searched on the instance row, because the document itself is given no
 * text.
 */
package com.jalderia.ods.search;

import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.flow.OdFlowInstanceQ;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The document search api: documents of the user's departments whose text contains the words are returned with
 * their title.
 */
public class DocumentSearchApiTest
{
    @Test
    public void documentsContainingTheTextAreFound() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        DocumentSearchDao dao = Tools.getBean(DocumentSearchDao.class);
        OfficeDocument document = new OfficeDocument();
        document.setTitle("关于基层治理DS1的意见");
        dao.add(document);
        OdFlowInstanceQ instance = new OdFlowInstanceQ();
        // The instance id is the document id plus a fixed offset, which gives a key separate from
        // the document's own id.
        instance.setInstanceId(document.getDocumentId() + 770000L);
        instance.setDocumentId(document.getDocumentId());
        instance.setTitle("关于基层治理DS1的意见");
        instance.setTextContent("要加强基层治理DS1能力建设");
        instance.setDeptId(1);
        // The instance is left unclosed and started now.
        instance.setState(OdFlowInstanceState.unclosed);
        instance.setStartTime(new Date());
        dao.add(instance);

        // The search words are not ASCII, so they are URL-encoded as UTF-8.
        String json = admin.get("/api/ollama/document/search?textContent="
                + java.net.URLEncoder.encode("基层治理DS1", "UTF-8"));
        assertEquals(json, 200, admin.getStatus());
        assertTrue(json, json.contains("关于基层治理DS1的意见"));
    }
}
