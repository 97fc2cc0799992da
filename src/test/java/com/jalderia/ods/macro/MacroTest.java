/*
 * Exercises the macro-affair endpoints as the admin: document-flow instances, macro nodes, print
 * copies and macro instances are inserted straight through MacroDao with fixed ids, and then lists
 * and true/false answers are read back. Document instance ids start with 66 and macro instance ids
 * with 65; a node links the two through its odInstanceId, and a print backup carries both.
 */
package com.jalderia.ods.macro;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import com.jalderia.AppServer;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowInstanceState;
import com.jalderia.platform.commons.Tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Macro affairs: the business list, the nodes of a macro instance as the document flow sees them
 * (/ods/macro/node_items), its print copies (/ods/macro/print/*) and the instance list.
 */
public class MacroTest
{
    /**
     * Adds an unclosed document-flow instance with a fixed id under department 1, for nodes and
     * backups to point at.
     */
    private static OdFlowInstance addOdInstance(long instanceId) throws Exception
    {
        OdFlowInstance instance = new OdFlowInstance();
        instance.setInstanceId(instanceId);
        instance.setDeptId(1);
        instance.setState(OdFlowInstanceState.unclosed);
        instance.setStartTime(new Date());
        Tools.getBean(MacroDao.class).add(instance);
        return instance;
    }

    /**
     * Adds a node with code jb under a macro instance; odInstanceId may be null, as it is for the
     * cancelled node.
     */
    private static void addNode(long instanceId, Long odInstanceId, String deptName, MacroNodeState state)
            throws Exception
    {
        MacroNode node = new MacroNode();
        node.setInstanceId(instanceId);
        node.setNodeCode("jb");
        node.setDeptId(1);
        node.setDeptName(deptName);
        node.setOdInstanceId(odInstanceId);
        node.setState(state);
        node.setStartTime(new Date());
        Tools.getBean(MacroDao.class).add(node);
    }

    @Test
    public void businessesAreAddedAndListed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        // Saves a business that uses flow 1 and form 1, which the list shows below by name.
        admin.post("/ods/macro/business/save", "entity.businessName", "督查事务MB1", "entity.businessTag", "mb1",
                "entity.deptId", "1", "entity.flowId", "1", "entity.formId", "1");
        assertEquals(200, admin.getStatus());
        // Filtered by department and by a part of the business name.
        String list = admin.get("/ods/macro/business/showList?deptId=1&businessName=MB1");
        assertTrue(list, list.contains("督查事务MB1") && list.contains("mb1"));
        // the list names the business's flow and form
        assertTrue(list, list.contains("<td>发文流转</td>") && list.contains("<td>发文稿纸</td>"));
    }

    @Test
    public void nodeItemsLeaveOutCancelledNodes() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addOdInstance(660101L);
        addNode(650101L, 660101L, "承办单位MN1", MacroNodeState.DEALING);
        // The cancelled node shares the macro instance but has no document instance.
        addNode(650101L, null, "取消单位MN1", MacroNodeState.CANCELED);

        // Asked by document instance and node code; only the dealing node may appear.
        String items = admin.get("/ods/macro/node_items?odInstanceId=660101&nodeCode=jb");
        assertEquals(items, 200, admin.getStatus());
        assertTrue(items, items.contains("承办单位MN1") && !items.contains("取消单位MN1"));
    }

    @Test
    public void printCopyIsFoundForTheDocumentInstance() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        addOdInstance(660201L);
        addNode(650201L, 660201L, "承办单位MP1", MacroNodeState.DEALING);
        // The copy carries only the macro instance id and template 7; the only link here from
        // 660201 to 650201 is the node added above.
        MacroPrintContent content = new MacroPrintContent();
        content.setInstanceId(650201L);
        content.setTemplateId(7);
        content.setFormat("doc");
        content.setContent(new ByteArrayInputStream("打印稿MP1".getBytes(StandardCharsets.UTF_8)));
        Tools.getBean(MacroDao.class).add(content);
        // The backup names the document instance directly.
        MacroPrintContentBak bak = new MacroPrintContentBak();
        bak.setInstanceId(650201L);
        bak.setTemplateId(7);
        bak.setOdInstanceId(660201L);
        bak.setFormat("doc");
        bak.setBakTime(new Date());
        Tools.getBean(MacroDao.class).add(bak);

        assertEquals("true", admin.get("/ods/macro/print/hasContent?odInstanceId=660201&templateId=7").trim());
        assertEquals("true", admin.get("/ods/macro/print/hasBak?odInstanceId=660201&templateId=7").trim());
        // Template 8 has no copy, so the answer is false.
        assertEquals("false", admin.get("/ods/macro/print/hasContent?odInstanceId=660201&templateId=8").trim());
    }

    @Test
    public void instancesAreListedByTitle() throws Exception
    {
        AppServer.Client admin = AppServer.admin();
        MacroFlowInstance instance = new MacroFlowInstance();
        instance.setInstanceId(650301L);
        instance.setTitle("宏观事务MI1");
        instance.setDeptId(1);
        // Uses the first constant of the state enum, whichever it is.
        instance.setState(MacroFlowInstanceState.values()[0]);
        instance.setStartTime(new Date());
        Tools.getBean(MacroDao.class).add(instance);

        String list = admin.get("/ods/macro/instance/showList?deptId=1&title=MI1");
        assertEquals(list, 200, admin.getStatus());
        assertTrue(list, list.contains("宏观事务MI1"));
        // A filter of MI2 must leave this instance out.
        assertFalse(list, admin.get("/ods/macro/instance/showList?deptId=1&title=MI2").contains("宏观事务MI1"));
    }
}
