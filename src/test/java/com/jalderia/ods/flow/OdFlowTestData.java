package com.jalderia.ods.flow;

import com.jalderia.AppServer;
import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.business.BusinessType;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.ods.exchange.ExchangeSendService;
import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowInfo;
import com.jalderia.platform.group.Member;
import com.jalderia.platform.group.MemberType;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * Test data of the document flow tests: departments, a business with its flow, flows started by the admin as the
 * project starts them (OdFlowStartContext) and documents sent between departments (ExchangeSendService).
 */
public final class OdFlowTestData
{
    /**
     * Only static helpers; no instances.
     */
    private OdFlowTestData()
    {
    }

    public static OdFlowDao dao() throws Exception
    {
        // The server is touched before the bean lookup, the same order addTextAttachment in
        // FormalismTest keeps.
        AppServer.url("/");
        return Tools.getBean(OdFlowDao.class);
    }

    /**
     * A new department under the top one.
     */
    public static Dept dept(String name) throws Exception
    {
        Dept dept = new Dept();
        dept.setDeptName(name);
        dept.setShortName(name);
        // Parent 1 is the top department.
        dept.setParentDeptId(1);
        dept.setOrderId(9);
        dept.setState((byte) 0);
        dept.setDeptLevel((byte) 0);
        dao().add(dept);
        return dept;
    }

    /**
     * A business of the flow type with a two-node flow (拟稿 → 核稿).
     */
    public static BusinessModel business(String name, String flowTag) throws Exception
    {
        FlowInfo flow = new FlowInfo();
        flow.setFlowName(name);
        flow.setFlowTag(flowTag);
        flow.setDeptId(1);
        flow.setPublished(true);
        // One node per line, as id:name:next. ng (拟稿) leads to hg (核稿), which has no next node.
        flow.setNodes("ng:拟稿:hg\nhg:核稿");
        flow.setUpdateTime(new Date());
        dao().add(flow);

        BusinessModel business = new BusinessModel();
        business.setBusinessName(name);
        business.setSimpleName(name);
        business.setDeptId(1);
        business.setFlowId(flow.getFlowId());
        // The type is keyed by the flow tag and reused when present. Later calls with the same
        // tag, as FormalismTest makes with "send", add no second type with that key.
        BusinessType type = dao().get(BusinessType.class, flowTag);
        if (type == null)
        {
            type = new BusinessType();
            type.setType(flowTag);
            type.setTypeName(flowTag);
            dao().add(type);
        }
        business.setType(type);
        dao().add(business);
        return business;
    }

    /**
     * Starts a flow of the business as the admin of the top department.
     */
    public static OdFlowStartContext start(BusinessModel business, String flowTag, String title) throws Exception
    {
        OdFlowStartContext context = OdFlowStartContext.create();
        BusinessContext businessContext = new BusinessContext();
        // User 1, named 管理员, in department 1. The tests expect this name wherever a user is shown.
        businessContext.setUser(new UserInfo(1, "管理员", 1));
        businessContext.setBusinessDeptId(1);
        context.setBusinessContext(businessContext);
        context.setBusinessId(business.getBusinessId());
        context.setFlowTag(flowTag);
        context.setTitle(title);
        context.start();
        return context;
    }

    /**
     * Sends the document of a started flow from the top department to the given department; the send's id.
     */
    public static Long send(OdFlowStartContext flow, Integer toDeptId) throws Exception
    {
        ExchangeSendService service = Tools.getBean(ExchangeSendService.class);
        // Sent as 主送 by user 1, tied to the flow's instance and step, so the send can later open
        // the flow page of that step.
        return service.sendDocument(flow.getDocument(),
                Collections.singletonList(new Member(MemberType.dept, toDeptId, null)), "主送", null, 1,
                new UserInfo(1, "管理员", 1), flow.getInstanceId(), flow.getStepId(), null);
    }

    /**
     * A PDF of the given number of empty pages.
     */
    public static byte[] pdf(int pages) throws Exception
    {
        // try-with-resources closes the PDDocument even when save throws. pages = 0 gives a PDF
        // with no pages.
        try (PDDocument document = new PDDocument())
        {
            for (int i = 0; i < pages; i++)
                document.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Gives the flow's document a PDF text of the given number of pages.
     */
    public static void pdfText(OdFlowStartContext flow, int pages) throws Exception
    {
        DocumentText text = new DocumentText();
        text.setDocumentId(flow.getDocumentId());
        text.setType("pdf");
        text.setTextBody(new ByteArrayInputStream(pdf(pages)));
        dao().add(text);
        // The text is added first so its id exists. The document is then reloaded and pointed at
        // it.
        OfficeDocument document = dao().getDocument(flow.getDocumentId());
        document.setTextId(text.getTextId());
        dao().update(document);
    }
}
