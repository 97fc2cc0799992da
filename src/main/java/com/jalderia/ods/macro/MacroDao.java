/*
 * Declares data access for macro flows as abstract methods whose behaviour comes from annotations:
 * @LoadByKey loads by primary key, @GetByField matches the named fields, and @OQL runs the given
 * query with positional parameters :1, :2 and so on. The queries connect macro businesses, macro
 * instances and macro nodes with OD flow instances, receives, sends, flow steps, business models
 * and collected documents. Most single-node lookups sort newest first by startTime, so the latest
 * matching node is the one intended.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdSystemFlowInstance;
import com.jalderia.ods.macro.collect.MacroCollectAdopt;
import com.jalderia.ods.macro.collect.MacroCollectSummary;

import java.util.List;

import net.cyan.thunwind.annotation.GetByField;
import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;
import net.cyan.thunwind.dao.GeneralDao;

/**
 * @see MacroFlowInstance
 */
public abstract class MacroDao extends GeneralDao
{
    @LoadByKey
    public abstract MacroBusiness getMacroBusiness(Integer id) throws Exception;

    @LoadByKey
    public abstract MacroFlowInstance getMacroFlowInstance(Long instanceId) throws Exception;

    @LoadByKey
    public abstract OdFlowInstance getOdFlowInstance(Long instanceId) throws Exception;

    @LoadByKey
    public abstract OdSystemFlowInstance getSystemFlowInstance(Long instanceId) throws Exception;

    /**
     * Finds a department's business by its tag; the pair deptId and businessTag identifies one
     * business.
     */
    @GetByField({"deptId", "businessTag"})
    public abstract MacroBusiness getMacroBusiness(Integer deptId, String businessTag) throws Exception;

    /**
     * Joins the instance–document links to OD instances sharing a documentId and returns only the
     * most recently started one in the given department.
     */
    @OQL("select i from MacroFlowInstanceDocument md join OdFlowInstance i on md.documentId=i.documentId " +
            "where md.instanceId=:1 and i.deptId=:2 order by startTime desc limit 1")
    public abstract OdFlowInstance getLastFlowInstance(Long mcInstanceId, Integer deptId) throws Exception;

    @OQL("select n from MacroNode n where n.odInstanceId=:1 order by startTime desc")
    public abstract MacroNode getMacroNodeForOdInstance(Long odInstanceId) throws Exception;

    @OQL("select n from MacroNode n where n.receiveId=:1 order by startTime desc")
    public abstract MacroNode getMacroNodeForReceive(Long receiveId) throws Exception;

    @OQL("select n from MacroNode n where n.sendId=:1 order by startTime desc")
    public abstract MacroNode getMacroNodeForSend(Long sendId) throws Exception;

    @OQL("select n from MacroNode n where n.instanceId=:1 and n.nodeCode=:2 and n.deptId=:3 order by startTime desc")
    public abstract MacroNode getMacroNodeForDept(Long instanceId, String nodeCode, Integer deptId) throws Exception;

    @OQL("select n from MacroNode n where n.instanceId=:1 and n.nodeCode=:2 order by startTime desc")
    public abstract MacroNode getMacroNodeForCode(Long instanceId, String nodeCode) throws Exception;

    /**
     * Looks up the node owning a system flow step by its stepId.
     */
    @GetByField("stepId")
    public abstract MacroNode getMacorNodeForStep(Long stepId) throws Exception;

    /**
     * Nodes that carry an opinion come first, then newer start times, with the higher nodeId
     * breaking ties between equal start times.
     */
    @OQL("select n from MacroNode n where n.instanceId=:1 order by " +
            "(case when opinion is not null then 0 else 1 end),startTime desc,nodeId desc")
    public abstract List<MacroNode> getMacroNodesForInstanceId(Long instanceId) throws Exception;

    /**
     * A null endTime is replaced by the current time, so unfinished nodes sort after nodes that
     * have already ended. Ties then fall back to start time and nodeId.
     */
    @OQL("select n from MacroNode n where n.instanceId=:1 and n.nodeCode=:2 " +
            "order by nvl(endTime,sysdate()),startTime,nodeId")
    public abstract List<MacroNode> getMacroNodesForInstanceIdAndNodeCode(Long instanceId, String nodeCode) throws Exception;

    /**
     * Only active (state 1) receive-type models whose tag equals the argument; ordered by tag
     * descending, then orderId.
     */
    @OQL("select m from BusinessModel m where deptId=:1 and type='receive' and state=1 and businessTag=:2 order by tag desc,orderId")
    public abstract BusinessModel getBusiness(Integer deptId, String businessTag) throws Exception;

    /**
     * The stored businessTag acts as the pattern here: a stored tag of 'A%' matches an argument of
     * 'ABC', which is the reverse of the lookup above.
     */
    @OQL("select m from BusinessModel m where deptId=:1 and type='receive' and state=1 and :2 like businessTag order by tag desc,orderId")
    public abstract BusinessModel getBusiness1(Integer deptId, String businessTag) throws Exception;

    /**
     * Counts collects whose top instance is any OD instance of this macro instance's nodes,
     * considering only receives whose state is below 4.
     */
    @OQL("select count(c) from com.jalderia.ods.exchange.Collect c where c.topInstanceId in (select n.odInstanceId from MacroNode n where n.instanceId=:1) and c.receiveBase.state < 4")
    public abstract Integer getCollectCountForMcInstance(Long mcInstanceId) throws Exception;

    /**
     * Same filter as the count, but it also selects the bracketed document, text, receive and
     * department associations along with each collect.
     */
    @OQL("select c, [c.document], [c.document.text], [c.receiveBase], [c.receiveBase.dept] from com.jalderia.ods.exchange.Collect c where c.topInstanceId in (select n.odInstanceId from MacroNode n where n.instanceId=:1) and c.receiveBase.state < 4 order by c.receiveId")
    public abstract List<Collect> getCollectsForInstanceId(Long mcInstanceId) throws Exception;

    /**
     * A lighter variant of the query above that selects only the receive and its department with
     * each collect.
     */
    @OQL("select c, [c.receiveBase], [c.receiveBase.dept] from com.jalderia.ods.exchange.Collect c where c.topInstanceId in (select n.odInstanceId from MacroNode n where n.instanceId=:1) and c.receiveBase.state < 4 order by c.receiveId")
    public abstract List<Collect> getSimpleCollectsForInstanceId(Long mcInstanceId) throws Exception;

    /**
     * The summary's key is the pair of macro instance id and node id.
     */
    @LoadByKey
    public abstract MacroCollectSummary getMacroCollectSummary(Long instanceId, Long nodeId) throws Exception;

    @OQL("select a from MacroCollectAdopt a where instanceId=:1 and odInstanceId=:2")
    public abstract List<MacroCollectAdopt> getMacroCollectAdopt(Long instanceId, Long odInstanceId) throws Exception;

}
