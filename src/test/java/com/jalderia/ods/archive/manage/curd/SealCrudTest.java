/*
 * Posts a new seal to the seals page as the administrator and loads it back by its
 * nanoTime-suffixed name. Its stored PDF path must end with /seal/ followed by its id. The PDF's
 * text must hold the number, year and part number that were posted. The seal must then appear in
 * the seals list and, as HTML-escaped JSON, in the selection dialog.
 */
package com.jalderia.ods.archive.manage.curd;

import com.jalderia.AppServer;
import com.jalderia.ods.archive.manage.entity.Seal;
import com.jalderia.platform.commons.Tools;

import java.util.List;

import net.cyan.thunwind.dao.GeneralDao;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The archive seals page: a saved seal gets its PDF, made from the seal template (filled with the seal's
 * values and converted by the office stand-in), and is listed.
 */
public class SealCrudTest
{
    @Test
    public void savedSealGetsItsPdfAndIsListed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String name = "归档章" + System.nanoTime();
        String add = admin.get("/ods/archive/manage/seal/add");
        // The add form offers the term Permanent, shown as 永久.
        assertTrue(add, add.contains("<option value=\"Permanent\">永久</option>"));

        admin.post("/ods/archive/manage/seal/save", "entity.sealName", name, "entity.sealNum", "Z001",
                "entity.sealType", "WS", "entity.sealYear", "2025", "entity.sealTerm", "0", "entity.partNum", "0042");
        assertEquals(200, admin.getStatus());

        List<Seal> seals = Tools.getBean(GeneralDao.class).oqlQuery("select s from Seal s where sealName=:1",
                Seal.class, name);
        // Exactly one seal may carry this name, so the save must not store a duplicate.
        assertEquals(1, seals.size());
        assertTrue(seals.get(0).getSealPdf(), seals.get(0).getSealPdf().endsWith("/seal/" + seals.get(0).getSealId()));
        try (PDDocument pdf = PDDocument.load(seals.get(0).getSealPdfContent()))
        {
            String text = new PDFTextStripper().getText(pdf);
            // The PDF is read with PDFBox, and each posted value must appear in its text.
            assertTrue(text, text.contains("Z001") && text.contains("2025") && text.contains("0042"));
        }
        String list = admin.get("/ods/archive/manage/seal");
        assertTrue(list, list.contains(name) && list.contains("Z001"));
        String dialog = admin.get("/ods/archive/manage/seal/list");
        // The dialog embeds the seals as JSON inside HTML, so the quotes appear as &quot;.
        assertTrue(dialog, dialog.contains("&quot;sealName&quot;:&quot;" + name + "&quot;"));
    }
}
