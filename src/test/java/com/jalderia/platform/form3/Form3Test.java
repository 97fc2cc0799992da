/*
 * Drives the form designer 3 endpoints through an admin client and checks status codes and the
 * text of each answer. Saving a form returns a JSON answer whose data field holds the new form id;
 * idOf pulls that id out, and later publish, download, page and sort requests pass it on. Page
 * saves answer a quoted page id, which is unquoted before reuse. Each test saves its own form
 * under its own name, so list checks can look for that name.
 */
package com.jalderia.platform.form3;

import com.jalderia.AppServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Form designer 3: a form is saved, published in versions, downloaded, and its pages are added and listed.
 */
public class Form3Test
{
    /**
     * The leading greedy .* makes the match take the last "data": number in the text, and the
     * whole text is replaced by those digits, so {"code":0,"data":42} gives "42". If nothing
     * matches, replaceAll returns the answer unchanged. Since . does not cross line breaks, a
     * multi-line answer is not fully replaced.
     */
    private static String idOf(String json)
    {
        return json.replaceAll(".*\"data\"\\s*:\\s*(\\d+).*", "$1");
    }

    @Test
    public void formIsSavedPublishedAndDownloaded() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String saved = admin.post("/form3info/saveForm3Info", "formName", "tplat1表单", "formId", "0", "deptId", "1",
                "form", "{\"pages\":[]}");
        assertTrue(saved, saved.contains("\"code\":0"));
        String formId = idOf(saved);

        String list = admin.get("/form3info/showList?deptId=1");
        assertTrue(list, list.contains("tplat1表单"));

        // Publishing without cover is expected to add a version each time, answering 1 and then 2;
        // with cover=true the latest version is overwritten, so the answer stays 2.
        assertEquals("1", admin.post("/form3info/publish", "formId", formId, "cover", "false"));
        assertEquals("2", admin.post("/form3info/publish", "formId", formId, "cover", "false"));
        assertEquals("2", admin.post("/form3info/publish", "formId", formId, "cover", "true"));

        String info = admin.get("/form3info/getFormInfoByFormId?formId=" + formId);
        assertTrue(info, info.contains("tplat1表单") && info.contains("pages"));
        // The download is expected to return the stored form text exactly as saved.
        assertEquals("{\"pages\":[]}", admin.get("/form3/" + formId + "/down"));

        // This save sends no deptId and is expected to be refused with code 1 instead of 0.
        String unnamed = admin.post("/form3info/saveForm3Info", "formName", "未命名表单", "formId", "0", "form", "{}");
        assertTrue(unnamed, unnamed.contains("\"code\":1"));
    }

    @Test
    public void formIsAddedFromAnUploadedFile() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // The file goes in as the entity.form field and new$=true marks a new entity. The answer
        // is the new id in quotes, so quotes and whitespace are stripped.
        String formId = admin.upload("/form3info/save", "entity.form", Map.of("表单.json",
                "{\"pages\":[\"上传\"]}".getBytes(StandardCharsets.UTF_8)), "new$", "true", "entity.formName",
                "tplat1上传表单", "deptId", "1").replace("\"", "").trim();
        assertEquals(formId, 200, admin.getStatus());
        assertEquals("{\"pages\":[\"上传\"]}", admin.get("/form3/" + formId + "/down"));
    }

    @Test
    public void pagesOfAFormAreAddedAndListed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String formId = idOf(admin.post("/form3info/saveForm3Info", "formName", "tplat1分页表单", "formId", "0",
                "deptId", "1", "form", "{\"pages\":[]}"));

        String pageId = admin.post("/form3page/save", "formId", formId, "new$", "true", "entity.title", "tplat1第一页");
        assertEquals(pageId, 200, admin.getStatus());
        String list = admin.get("/form3page?formId=" + formId);
        assertTrue(list, list.contains("tplat1第一页"));
        // The page id comes back quoted from the save, so the quotes are removed before it goes
        // into the path.
        String down = admin.get("/form3info/" + formId + "/page/" + pageId.replace("\"", "") + "/down");
        assertEquals(down, 200, admin.getStatus());
    }

    @Test
    public void listPreviewsTheFormAndPagesAreSorted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String formId = idOf(admin.post("/form3info/saveForm3Info", "formName", "tplat3排序表单", "formId", "0",
                "deptId", "1", "form", "{\"pages\":[]}"));
        String list = admin.get("/form3info/showList?deptId=1");
        // The preview link sits in HTML, so its & appears escaped as &amp;.
        assertTrue(list, list.contains("/form3info/getFormInfoByFormId?preview=true&amp;formId="));

        String first = admin.post("/form3page/save", "formId", formId, "new$", "true", "entity.title", "tplat3甲页")
                .replace("\"", "");
        String second = admin.post("/form3page/save", "formId", formId, "new$", "true", "entity.title", "tplat3乙页")
                .replace("\"", "");
        String sort = admin.get("/form3page/showSortList?formId=" + formId);
        assertTrue(sort, sort.contains("上移") && sort.contains("tplat3乙页"));
        // Keys are posted in the wanted order, second page first, so the list afterwards is
        // expected to show the second page ahead of the first.
        admin.post("/form3page/sort", "formId", formId, "keys", second, "keys", first);
        String sorted = admin.get("/form3page?formId=" + formId);
        assertTrue(sorted, sorted.indexOf("tplat3乙页") < sorted.indexOf("tplat3甲页"));
    }
}
