/*
 * Opens the merge page of an instance whose document has text, takes the temporary PDF path from
 * the page, fetches the merged PDF, deletes its first page, and reopens the new file. The new file
 * is then read from disk with PDFBox and must have two pages.
 */
package com.jalderia.ods.export;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Exporting a document flow as one PDF: the merge page, the merged text, deleting a page and reopening the result.
 */
public class OdDocumentExportTest
{
    @Test
    public void documentIsMergedAndAPageDeleted() throws Exception
    {
        BusinessModel business = OdFlowTestData.business("导出测试业务", "send");
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "合并导出测试");
        OdFlowTestData.pdfText(flow, 3);
        Long id = flow.getInstanceId();

        AppServer.Client admin = AppServer.admin();
        String page = admin.get("/ods/export/merge/ctl?instanceId=" + id);
        assertEquals(page, 200, admin.getStatus());
        assertTrue(page, page.contains("合并导出测试"));
        // Takes the run of characters that are not whitespace, quotes or angle brackets and that
        // ends in the instance id, "_mergePDF_" and digits, so the path is found in an attribute
        // or in script.
        Matcher path = Pattern.compile("[^\\s\"'<>]*" + id + "_mergePDF_\\d+").matcher(page);
        assertTrue(page, path.find());
        // The path is URL-encoded because it is passed back as a query parameter.
        String tempPdfPath = URLEncoder.encode(path.group(), "UTF-8");

        String merged = admin.get("/ods/export/merge/pdf?instanceId=" + id + "&tempPdfPath=" + tempPdfPath);
        assertEquals(200, admin.getStatus());
        assertTrue(merged.startsWith("%PDF"));

        String newPath = admin.get("/ods/export/merge/deletePageAction?instanceId=" + id + "&tempPdfPath="
                + tempPdfPath + "&deletePageNum=1");
        assertEquals(newPath, 200, admin.getStatus());
        // The new path comes back as a JSON string, so its quotes are stripped before it is
        // checked and reused.
        newPath = newPath.replace("\"", "");
        assertTrue(newPath, newPath.contains(id + "_mergePDF_"));
        admin.get("/ods/export/merge/openNewPdf?pdfPath=" + URLEncoder.encode(newPath, "UTF-8"));
        assertEquals(200, admin.getStatus());
        // PDFBox opens the path the server answered with, so the server's file must be on the same
        // file system as the test.
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(
                new java.io.File(newPath)))
        {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }
}
