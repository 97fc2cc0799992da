/*
 * Tests the archive merge page's seal and download actions as the administrator. pdf builds a
 * one-page PDF holding a single line of text. One test stores such a PDF as a seal's content and
 * writes another as the archive under the temp path. It then calls addSeal, and the PDF at the
 * answered path must hold both texts. It repeats the call with an unknown seal id and expects an
 * error status with 盖章失败. The other test stores an archive with its PDF, follows the 下载 link on
 * its instance's page and checks that the download starts with %PDF.
 */
package com.jalderia.ods.archive.manage.service;

import com.jalderia.AppServer;
import com.jalderia.ods.archive.Archive;
import com.jalderia.ods.archive.manage.entity.Seal;
import com.jalderia.ods.archive.manage.enums.SealTerm;
import com.jalderia.platform.commons.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyan.commons.util.SystemConfig;
import net.cyan.thunwind.dao.GeneralDao;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sealing an archive's merged PDF: the seal's PDF is laid over the first page of the PDF at the temp path, into a
 * new temp file whose path is answered; the page's 下载 gives the archive's saved PDF.
 */
public class ArchiveMergeServiceTest
{
    /**
     * Builds a one-page PDF in memory with the text in Helvetica at (100, 300) points, where
     * PDFTextStripper can read it back.
     */
    private static byte[] pdf(String text) throws Exception
    {
        try (PDDocument doc = new PDDocument())
        {
            PDPage page = new PDPage();
            doc.addPage(page);
            // The content stream is closed by try-with-resources before the document is saved, so
            // the page's drawing is finished when it is written.
            try (PDPageContentStream content = new PDPageContentStream(doc, page))
            {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(100, 300);
                content.showText(text);
                content.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void sealIsLaidOverTheArchivePdf() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The page for instance 7 must name the merge file after the instance, as 7_mergePDF.
        assertTrue(admin.get("/ods/archive/merge/ctl?instanceId=7").contains("7_mergePDF"));
        Seal seal = new Seal();
        seal.setSealName("归档章");
        seal.setSealNum("Z002");
        seal.setSealType("WS");
        seal.setSealYear(2025);
        seal.setSealTerm(SealTerm.Years10);
        seal.setSealPdfContent(new ByteArrayInputStream(pdf("SEAL Z002")));
        Tools.getBean(GeneralDao.class).add(seal);
        // The archive PDF is written under the configured temp path with a nanoTime name, so runs
        // do not overwrite each other.
        File document = new File(SystemConfig.getInstance().getTempPath(), "archive" + System.nanoTime() + ".pdf");
        java.nio.file.Files.write(document.toPath(), pdf("ARCHIVE TEXT"));
        String query = "?archiveId=7&tempPdfPath=" + URLEncoder.encode(document.getPath(), "UTF-8") + "&sealId=";

        // The answer is a JSON string, so its surrounding quotes are stripped to get a file path.
        String path = admin.get("/ods/archive/merge/addSeal" + query + seal.getSealId()).replaceAll("^\"|\"$", "");

        assertEquals(path, 200, admin.getStatus());
        assertTrue(path, path.contains("7_mergePDF"));
        try (PDDocument sealed = PDDocument.load(new File(path)))
        {
            String text = new PDFTextStripper().getText(sealed);
            assertTrue(text, text.contains("ARCHIVE TEXT") && text.contains("SEAL Z002"));
        }
        // Seal id 999999999 is not stored, so the call must fail with a non-200 status and a
        // message holding 盖章失败.
        String failed = admin.get("/ods/archive/merge/addSeal" + query + "999999999");
        assertTrue(failed, admin.getStatus() != 200 && failed.contains("盖章失败"));
    }

    @Test
    public void downloadOfTheMergePageGivesTheArchivePdf() throws Exception
    {
        Archive archive = new Archive();
        archive.setTitle("电子档案下载");
        archive.setDeptId(1);
        // Using nanoTime as the instance id keeps the page lookup on this archive.
        archive.setInstanceId(System.nanoTime());
        archive.setArchivePdfContent(new ByteArrayInputStream(pdf("ARCHIVE PDF")));
        Tools.getBean(GeneralDao.class).add(archive);
        AppServer.Client admin = AppServer.admin();

        String page = admin.get("/ods/archive/merge/ctl?instanceId=" + archive.getInstanceId());
        // The link's target is taken from the System.openPage call on the 下载 button.
        Matcher down = Pattern.compile("onclick=\"System.openPage\\('([^']+)'\\)\">下载<").matcher(page);
        assertTrue(page, down.find());
        String pdf = admin.get(down.group(1));
        assertEquals(pdf, 200, admin.getStatus());
        // A PDF file begins with the %PDF header.
        assertTrue(pdf.startsWith("%PDF"));
    }
}
