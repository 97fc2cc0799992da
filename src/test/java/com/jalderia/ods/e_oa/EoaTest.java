/*
 * Drives the approval pages through an admin HTTP client against the running server and checks the
 * results in the page answers and, through the flow DAO, in the stored rows. One business is made
 * before all tests, and most tests start their own flow on it with a title of its own, so queries
 * by title or instance find only that test's records. The formBak helper stores a form backup for
 * a flow's instance, step and document, which later steps look up, download, show, replace or
 * sign. Pages are called by posting name/value pairs, and entities are read back by OQL to check
 * what a page changed.
 */
package com.jalderia.ods.e_oa;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.business.BusinessState;
import com.jalderia.ods.business.BusinessTag;
import com.jalderia.ods.e_oa.entity.DocumentTextSign;
import com.jalderia.ods.e_oa.entity.EoaTemplate;
import com.jalderia.ods.e_oa.entity.FormBak;
import com.jalderia.ods.e_oa.entity.ReportType;
import com.jalderia.ods.e_oa.entity.Template;
import com.jalderia.ods.e_oa.entity.issue.Issue;
import com.jalderia.ods.e_oa.flow.TypeList;
import com.jalderia.ods.e_oa.service.yf.SendBusinessService;
import com.jalderia.ods.exchange.ReceiveBase;
import com.jalderia.ods.exchange.Send;
import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.ods.flow.OdFlowTestData;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganData;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import net.cyan.nest.BeanContainer;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The e-OA approval pages: report types and print templates, the leader's approval form backups and their
 * records, resetting a step's backups, turning a document on to other departments, and sending on from an
 * approval flow.
 */
public class EoaTest
{
    /**
     * Shared by every test that needs a plain business; tests that must change a business's
     * settings make their own instead.
     */
    private static BusinessModel business;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Made with the same "send" argument that the tests later pass when they start a flow on
        // it.
        business = OdFlowTestData.business("呈批测试业务", "send");
    }

    /**
     * Stores a backup written by user 1 under the context "default" at the current time, tied to
     * the flow's instance, step and document; callers later read its form id to reach the pages
     * that show or replace it.
     */
    private static FormBak formBak(OdFlowStartContext flow, String content) throws Exception
    {
        FormBak formBak = new FormBak();
        formBak.setInstanceId(flow.getInstanceId());
        formBak.setStepId(flow.getStepId());
        formBak.setDocumentId(flow.getDocumentId());
        formBak.setUserId(1);
        formBak.setContextName("default");
        formBak.setWriteTime(new Date());
        // Encoded as UTF-8 so that the tests can compare a download, decoded the same way, with
        // the text they passed in.
        formBak.setContent(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        OdFlowTestData.dao().add(formBak);
        return formBak;
    }

    /**
     * Covers the whole life of a report type: saved by the CRUD page, found by part of its name in
     * the page list and in the TypeList lookup, then marked deleted without the row being removed.
     */
    @Test
    public void reportTypesAreAddedSearchedAndMarkedDeleted() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        String url = "/ods/eoa/reporttypecrud";
        admin.post(url + "/save", "entity.name", "专题报告类");
        assertEquals(200, admin.getStatus());
        // The name fragment is URL-encoded because it sits in the query string; the list matches
        // on part of the name.
        String list = admin.get(url + "/showList?name=" + URLEncoder.encode("专题报告", "UTF-8"));
        assertTrue(list, list.contains("专题报告类"));
        TypeList types = BeanContainer.getContainer().create(TypeList.class);
        // Expects exactly one match, so no other report type whose name holds this fragment may
        // exist in the data.
        assertEquals(1, types.search("专题报告").size());

        // The save answer is not parsed; the new type's key is read back by its name so it can be
        // posted to deleteAll.
        ReportType type = OdFlowTestData.dao().oqlQueryFirst("select t from ReportType t where t.name=:1",
                "专题报告类");
        admin.post(url + "/deleteAll", "keys", type.getReportId().toString());
        assertEquals(200, admin.getStatus());
        // The row can still be loaded after deleteAll and only its delete tag is set to 1, which
        // shows that deleting only marks the type.
        assertEquals(Integer.valueOf(1), OdFlowTestData.dao().get(ReportType.class, type.getReportId()).getDeleteTag());
        // the type lookup of the approval pages leaves marked types out
        assertTrue(types.search("专题报告").isEmpty());
    }

    /**
     * Two kinds of templates are saved through their CRUD pages and listed with the business name
     * resolved from the posted id. Their files are set directly through the DAO and then fetched
     * from each kind's own download address.
     */
    @Test
    public void printTemplatesAreSavedListedAndDownloaded() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        admin.post("/ods/eoa/eoaTemplateCrud/save", "entity.deptId", "1", "entity.businessId",
                business.getBusinessId().toString(), "entity.formName", "呈批打印表");
        assertEquals(200, admin.getStatus());
        String list = admin.get("/ods/eoa/eoaTemplateCrud");
        assertTrue(list, list.contains("呈批打印表") && list.contains("呈批测试业务"));

        OdFlowDao dao = OdFlowTestData.dao();
        EoaTemplate template = dao.oqlQueryFirst("select t from EoaTemplate t where t.formName=:1", "呈批打印表");
        // The save posted no file, so a file name and content are put on the stored entity before
        // the download is tried.
        template.setTemplateName("呈批.doc");
        template.setTemplate(new ByteArrayInputStream("模板内容".getBytes(StandardCharsets.UTF_8)));
        dao.update(template);
        // The download answers with the stored bytes as its body, which decode back to the text
        // set just above.
        assertEquals("模板内容", admin.get("/eoa/template/down/" + template.getTemplateId()));

        // the form offers the departments as a tree and, once one is chosen, its businesses
        String add = admin.get("/ods/eoa/templateCrud/add");
        // The add form lists department 1 as a radio choice, and "def" appears as a form type
        // option; the later save posts that same value.
        assertTrue(add, add.contains("type=\"radio\" name=\"entity.deptId\" value=\"1\"")
                && add.contains("<option value=\"def\">办理表单</option>"));
        // selectOptions fills the business field for the chosen department and answers with
        // [id,name] pairs.
        assertTrue(admin.post("/ods/eoa/templateCrud/selectOptions", "field", "entity.businessId", "entity.deptId", "1")
                .contains("[\"" + business.getBusinessId() + "\",\"呈批测试业务\"]"));
        // a department without businesses is offered a placeholder that chooses none
        Dept none = OrganData.dept("无业务科", 1, 3);
        // The fresh department has no business, so its only pair is an empty id with a dashed
        // label, and choosing it leaves the field empty.
        assertTrue(admin.post("/ods/eoa/templateCrud/selectOptions", "field", "entity.businessId", "entity.deptId",
                none.getDeptId().toString()).contains("[\"\",\"--------\"]"));
        // Saved with template flag 1, the "def" form type offered above and a type, matching the
        // template used for e-signing.
        admin.post("/ods/eoa/templateCrud/save", "entity.deptId", "1", "entity.businessId",
                business.getBusinessId().toString(), "entity.formName", "电子签模板表", "entity.templateFlag", "1",
                "entity.formType", "def", "entity.type", "呈批件");
        assertEquals(200, admin.getStatus());
        list = admin.get("/ods/eoa/templateCrud");
        assertTrue(list, list.contains("电子签模板表") && list.contains("呈批测试业务"));
        Template signTemplate = dao.oqlQueryFirst("select t from Template t where t.formName=:1", "电子签模板表");
        signTemplate.setTemplateName("电子签.doc");
        signTemplate.setTemplate(new ByteArrayInputStream("电子签模板".getBytes(StandardCharsets.UTF_8)));
        dao.update(signTemplate);
        // This kind of template is downloaded from "/template/down", not from the
        // "/eoa/template/down" address used for the print template.
        assertEquals("电子签模板", admin.get("/template/down/" + signTemplate.getTemplateId()));
    }

    /**
     * isLeaderSign answers with two flags for the instance, and the second one turns from false to
     * true once a backup exists. The new backup can then be downloaded, it is reported as open,
     * and its record and both signing pages refer to it.
     */
    @Test
    public void leaderFormBackupsAreFoundDownloadedAndShown() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "领导签批测试");
        AppServer.Client admin = AppServer.admin();
        // No backup has been stored yet, so the second flag is still false.
        assertTrue(admin.get("/ods/e_oa/isLeaderSign/" + flow.getInstanceId()).contains("true,false"));

        FormBak formBak = formBak(flow, "签批表内容");
        assertTrue(admin.get("/ods/e_oa/isLeaderSign/" + flow.getInstanceId()).contains("true,true"));
        assertEquals("签批表内容", admin.get("/downNewLeaderSign/view/" + flow.getInstanceId()));
        // The body "1" reports that the instance has a form backup.
        assertEquals("1", admin.get("/ods/eoa/isOpenFormBak?instanceId=" + flow.getInstanceId()));

        // The trailing 0 is a fixed path segment; the record page names its writer, user 1, by the
        // admin's display name.
        String record = admin.get("/ods/e_oa/showLeaderSign/" + formBak.getFormId() + "/0");
        assertEquals(record, 200, admin.getStatus());
        assertTrue(record, record.contains("管理员"));

        // the leader's signing pages open the latest backup of the instance
        String sign = admin.get("/ods/e_oa/leaderSign?instanceId=" + flow.getInstanceId());
        assertEquals(sign, 200, admin.getStatus());
        // The page refers to the backup through its data-form attribute, which must carry the id
        // of the backup made above.
        assertTrue(sign, sign.contains("data-form=\"" + formBak.getFormId() + "\""));
        String handSign = admin.get("/ods/e_oa/leaderHandSign?instanceId=" + flow.getInstanceId());
        assertEquals(handSign, 200, admin.getStatus());
        assertTrue(handSign, handSign.contains("data-form=\"" + formBak.getFormId() + "\""));
    }

    /**
     * A business that has a form id and an uploaded WordML template gets a PDF form backup once
     * its first step is sent on. The backup is then downloaded, and it is also shown inline
     * through its form id, which is taken from the signing page.
     */
    @Test
    public void documentOfABusinessWithATemplateIsSentAndItsFormSigned() throws Exception
    {
        BusinessModel model = OdFlowTestData.business("稿纸模板测试业务", "send");
        // The form id is set and saved before the template upload and the flow start that follow
        // it.
        model.setFormId(1);
        OdFlowTestData.dao().update(model);
        AppServer.Client admin = AppServer.admin();
        // The ${...} placeholder names the same field that the send below posts as main.标题, so the
        // backup can carry the title that was sent.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:wordDocument xmlns:w=\"http://schemas.microsoft.com"
                + "/office/word/2003/wordml\"><w:body><w:p><w:r><w:t>标题：${标题}</w:t></w:r></w:p></w:body></w:wordDocument>";
        // Sent as a multipart upload: the file goes in the "template" field as a name-to-bytes
        // map, followed by the same name/value pairs as a plain save.
        admin.upload("/ods/eoa/templateCrud/save", "template", java.util.Map.of("稿纸.xml",
                xml.getBytes(StandardCharsets.UTF_8)), "entity.deptId", "1", "entity.businessId",
                model.getBusinessId().toString(), "entity.formName", "稿纸", "entity.templateFlag", "1",
                "entity.formType", "def", "entity.type", "呈批件");
        assertEquals(200, admin.getStatus());

        OdFlowStartContext flow = OdFlowTestData.start(model, "send", "稿纸转换测试");
        // Sends the first step on to node "hg" with user 1 as receiver and fills the title field
        // that the template's placeholder names.
        String sent = admin.post("/ods/flow/send/sendTo", "stepId", flow.getStepId().toString(), "nodeId", "hg",
                "receivers", "1", "main.标题", "稿纸转换测试");
        assertEquals(sent, 200, admin.getStatus());
        String sign = admin.get("/ods/e_oa/leaderSign?instanceId=" + flow.getInstanceId());
        // (?s) lets the dot span line breaks, so the attribute is found anywhere in the multi-line
        // page.
        assertTrue(sign, sign.matches("(?s).*data-form=\"\\d+\".*"));
        assertTrue(admin.get("/downNewLeaderSign/view/" + flow.getInstanceId()).startsWith("%PDF"));
        // 打开签批表 shows it in the browser
        String form = sign.replaceAll("(?s).*data-form=\"(\\d+)\".*", "$1");
        assertTrue(admin.get("/newLeaderSign/view/pdf?formId=" + form).startsWith("%PDF"));
        assertEquals("application/pdf", admin.getHeader("Content-Type"));
        // "inline" makes the browser show the PDF instead of saving it, and this is the difference
        // from the download above.
        assertTrue(admin.getHeader("Content-Disposition").startsWith("inline"));
    }

    /**
     * After the step has a text, the reset address answers "true", and the instance then holds
     * exactly one sign row, which belongs to that step.
     */
    @Test
    public void resetMakesNewBackupsOfTheStep() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "重置签批测试");
        OdFlowTestData.pdfText(flow, 1);

        AppServer.Client admin = AppServer.admin();
        // The answer is the body text "true", not a JSON value or a status code.
        String answer = admin.get("/od/eoa/reset/sign?stepId=" + flow.getStepId());
        assertEquals(answer, "true", answer);
        List<DocumentTextSign> signs = OdFlowTestData.dao().oqlQuery(
                "select s from DocumentTextSign s where s.instanceId=:1", flow.getInstanceId());
        // Exactly one row for the instance shows that the reset added backups only for the given
        // step.
        assertEquals(1, signs.size());
        assertEquals(flow.getStepId(), signs.get(0).getStepId());
    }

    /**
     * Opening the send page with target departments and the current step is enough to hand the
     * document on. Each target gets a receive with the flow's title, and a Send row for its
     * document records department 1 as the sender.
     */
    @Test
    public void documentIsTurnedOnToOtherDepartments() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "转办测试");
        OdFlowTestData.pdfText(flow, 1);
        Dept dept = OdFlowTestData.dept("转办接收单位");

        AppServer.Client admin = AppServer.admin();
        // A GET performs the hand-on; its body is not checked, only its status.
        admin.get("/ods/newflow/sendPage?deptIds=" + dept.getDeptId() + "&currentStepId=" + flow.getStepId());
        assertEquals(200, admin.getStatus());

        OdFlowDao dao = OdFlowTestData.dao();
        // The new department was made here, so the first receive with its id is the one this call
        // created.
        ReceiveBase receive = dao.oqlQueryFirst("select r from ReceiveBase r where r.deptId=:1", dept.getDeptId());
        assertNotNull(receive);
        assertEquals("转办测试", receive.getTitle());
        Send send = dao.oqlQueryFirst("select s from Send s where s.documentId=:1", receive.getDocumentId());
        assertEquals(Integer.valueOf(1), send.getDeptId());
    }

    /**
     * toSend starts a second instance on the same document and redirects to its send page.
     * toSaveIssueFile then stores an issue named after the document and answers with the new
     * issue's id.
     */
    @Test
    public void approvalIsSentOnAndKeptAsIssue() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "呈批转发文测试");
        OdFlowTestData.pdfText(flow, 1);

        AppServer.Client admin = AppServer.admin();
        // The path carries the instance, a fixed 0 and the step; the chosen business goes in the
        // query string.
        String answer = admin.get("/ods/e_oa/toSend/" + flow.getInstanceId() + "/0/" + flow.getStepId()
                + "?businessId=" + business.getBusinessId());
        assertTrue(answer, answer.startsWith("redirect:") && answer.contains("/ods/flow/send?stepId="));
        List<OdFlowInstance> instances = OdFlowTestData.dao().oqlQuery(
                "select i from OdFlowInstance i where i.documentId=:1", flow.getDocumentId());
        // Two instances share the document id afterwards: the approval and the one that sends it
        // on.
        assertEquals(2, instances.size());

        String issueId = admin.get("/ods/e_oa/toSaveIssueFile/" + flow.getInstanceId());
        assertEquals(issueId, 200, admin.getStatus());
        // The body is trimmed before it is parsed so that surrounding whitespace in the answer
        // does not break Integer.valueOf.
        Issue issue = OdFlowTestData.dao().get(Issue.class, Integer.valueOf(issueId.trim()));
        assertEquals("呈批转发文测试", issue.getIssueName());
    }

    /**
     * Sends the signed file as a raw request body over HttpURLConnection after a form login whose
     * session cookie is carried by hand. The backup that already exists keeps its form id but gets
     * the new bytes.
     */
    @Test
    public void handSignedFileReplacesTheInstancesFormBackup() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "手写签批测试");
        FormBak formBak = formBak(flow, "签批前");

        // the signing pad posts the signed file as the request body, as a signed-in browser
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(
                AppServer.url("/login")).openConnection();
        // Redirects are not followed, so the headers read below belong to the login answer that
        // sets the session cookie.
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        login.getOutputStream().write("loginName=admin&password=admin123".getBytes(StandardCharsets.UTF_8));
        StringBuilder cookie = new StringBuilder();
        // Each Set-Cookie value is cut at its first ';' to drop its attributes, and the name=value
        // parts are joined with "; ". With no Set-Cookie header at all, get returns null and the
        // loop throws.
        for (String setCookie : login.getHeaderFields().get("Set-Cookie"))
            cookie.append(cookie.length() > 0 ? "; " : "").append(setCookie.split(";", 2)[0]);
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(AppServer.url(
                "/com/jalderia/ods/e_oa/service/LeaderHandSignService/saveOfdFile?instanceId="
                        + flow.getInstanceId())).openConnection();
        upload.setRequestProperty("Cookie", cookie.toString());
        // As an octet stream the file is the whole body; the instance id goes in the query string
        // because there are no form fields.
        upload.setRequestProperty("Content-Type", "application/octet-stream");
        upload.setDoOutput(true);
        upload.getOutputStream().write("签批后".getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the answer.
        assertEquals(200, upload.getResponseCode());

        FormBak stored = OdFlowTestData.dao().get(FormBak.class, formBak.getFormId());
        // The same form id now reads as the new content, so the backup was replaced in place and
        // no second backup was added.
        assertEquals("签批后", new String(stored.getContent().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Without a form id, the query answers with the signs of the instance's latest form as JSON,
     * and the new sign appears under its textId.
     */
    @Test
    public void allSignsOfTheLatestFormAreFoundWithoutAFormId() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "签批记录查询测试");
        formBak(flow, "签批表");
        // Built with the same instance, step, context "default" and user 1 as the backup made just
        // above.
        DocumentTextSign sign = new DocumentTextSign();
        sign.setInstanceId(flow.getInstanceId());
        sign.setStepId(flow.getStepId());
        sign.setContextName("default");
        sign.setUserId(1);
        sign.setWriteTime(new Date());
        OdFlowTestData.dao().add(sign);

        String all = AppServer.admin().get("/ods/e_oa/query/all/sign?instanceId=" + flow.getInstanceId());
        assertTrue(all, all.contains("\"textId\":" + sign.getSignId()));
    }

    /**
     * Same replacement as the raw upload above, but posted as a multipart form, with the file in
     * the field "text" and the instance id as a plain field.
     */
    @Test
    public void theHandSignPageSavesTheChosenFile() throws Exception
    {
        OdFlowStartContext flow = OdFlowTestData.start(business, "send", "手写签批页测试");
        FormBak formBak = formBak(flow, "签批前");

        // the page's form posts the chosen file as its field "text"
        AppServer.Client admin = AppServer.admin();
        admin.upload("/com/jalderia/ods/e_oa/service/LeaderHandSignService/saveOfdFile", "text",
                java.util.Map.of("签批.pdf", "签批后".getBytes(StandardCharsets.UTF_8)),
                "instanceId", flow.getInstanceId().toString());
        assertEquals(200, admin.getStatus());

        FormBak stored = OdFlowTestData.dao().get(FormBak.class, formBak.getFormId());
        assertEquals("签批后", new String(stored.getContent().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Publishes one business tagged exchange and one tagged flow, then checks that the send-type
     * page answers. It also builds the page object to read its lists: the exchange one and the
     * inner one. Only the flow-tagged business may appear in the inner list.
     */
    @Test
    public void sendBusinessesOfTheUnitAreOffered() throws Exception
    {
        OdFlowDao dao = OdFlowTestData.dao();
        BusinessModel exchange = OdFlowTestData.business("对外发文业务", "send");
        BusinessModel inner = OdFlowTestData.business("内部发文业务", "send");
        exchange.setTag(BusinessTag.exchange);
        inner.setTag(BusinessTag.flow);
        for (BusinessModel model : new BusinessModel[]{exchange, inner})
        {
            // Each is published and saved before the page is built, so both are there when the
            // lists are filled.
            model.setState(BusinessState.published);
            dao.update(model);
        }

        AppServer.Client admin = AppServer.admin();
        String page = admin.get("/ods/e_oa/toSendType");
        assertEquals(page, 200, admin.getStatus());
        // the page's view (sendBusiness.ptl) is not part of the project: its lists are read from the page object
        SendBusinessService service = BeanContainer.getContainer().create(SendBusinessService.class);
        // toSendType fills the lists that the getters below return; read before this call, they
        // would not reflect the businesses published here.
        service.toSendType();
        assertTrue(service.getExchangeSendBusinessModelList().stream()
                .anyMatch(b -> "对外发文业务".equals(b.getBusinessName())));
        assertTrue(service.getInnerSendBusinessModelList().stream()
                .anyMatch(b -> "内部发文业务".equals(b.getBusinessName())));
        // The exchange-tagged business stays out of the inner list, so the two lists are split by
        // tag and do not just hold every published business.
        assertFalse(service.getInnerSendBusinessModelList().stream()
                .anyMatch(b -> "对外发文业务".equals(b.getBusinessName())));
    }
}
