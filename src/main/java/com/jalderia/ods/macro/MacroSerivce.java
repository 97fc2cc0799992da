/*
 * Resolves macro-document settings and flow state. getMacroBusiness walks up the department chain
 * until a configured sub-document type is found. getStartBusiness picks a send business for a tag
 * from the businesses selectable for a permission-derived department list. getNodes merges
 * flow-definition nodes with stored macro node records and flow script variables to build node
 * lists for tracking and opinions. getCollects groups collect records by top instance and joins
 * them with node, summary, adoption and extracted text data. Flow definitions come through FlowApi
 * and systemFlowDao; macro records come from MacroDao.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.business.BusinessService;
import com.jalderia.ods.business.BusinessTag;
import com.jalderia.ods.document.DocumentText;
import com.jalderia.ods.exchange.Collect;
import com.jalderia.ods.macro.collect.MacroCollectAdopt;
import com.jalderia.ods.macro.collect.MacroCollectInfo;
import com.jalderia.ods.macro.collect.MacroCollectItem;
import com.jalderia.ods.macro.collect.MacroCollectSummary;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.FlowApi;
import com.jalderia.platform.flow.SystemFlowInstance;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.cyan.commons.ext.TextExtractors;
import net.cyan.commons.util.Filter;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.flow.Flow;
import net.cyan.valmiki.flow.FlowContext;
import net.cyan.valmiki.flow.FlowNode;

/**
 * 宏公文相关服务
 */
public class MacroSerivce
{
    /**
     * Permission key for business selection; getStartBusiness tries it first with "_" and the
     * department id appended.
     */
    public static final String OD_BUSINESS_SELECT_APP = "od_business_select";

    /**
     * Department scope name used when the user has no selection permission.
     */
    public static final String OD_BUSINESS_SELECT_SCOPE = "公文业务选择";

    @Inject
    private MacroDao dao;

    @Inject
    private MacroSystemFlowDao systemFlowDao;

    @Inject
    private DeptService deptService;

    @Inject
    protected BusinessService odBusinessService;

    public MacroDao getDao()
    {
        return dao;
    }

    /**
     * 根据部门和宏公文businessTag查找对应的宏子公文类型
     *
     * @param deptId      部门ID
     * @param businessTag 宏公文businessTag
     * @return 对应的宏子公文类型
     * @throws Exception 如果出现异常
     */
    public MacroBusiness getMacroBusiness(Integer deptId, String businessTag) throws Exception
    {
        MacroBusiness macroBusiness = null;
        DeptInfo dept = deptService.getDept(deptId);
        Integer d = deptId;

        // Tries deptId, then each parent in turn, stopping at the first match, at department 1 or
        // at a null id. For example, dept 35 under 7 under 1 with nothing configured at 35 or 7
        // queries 35, 7 and then 1, returning 1's result or null.
        while(d != null && (macroBusiness = dao.getMacroBusiness(d, businessTag)) == null
            && d != 1)
        {
            //找不到的时候将部门id变为上级部门id
            dept = dept.parentDept();
            d = dept.getDeptId();
        }

        return macroBusiness;
    }

    /**
     * 根据业务标识，找到发文的业务
     * @param deptId     用户部门
     * @param businessTag   业务标识
     * @return  发文业务
     */
    public BusinessModel getStartBusiness(Integer deptId, String businessTag, String nodeId, UserInfo userInfo) throws  Exception
    {
        //先查找与部门相关的权限，再查找通用权限，最后按范围查找
        Collection<Integer> authDeptIds = userInfo.getAuthDeptIds(OD_BUSINESS_SELECT_APP + "_" + deptId);
        // Priority is permissions for this department, then general permissions, then the scope
        // lookup.
        if(authDeptIds == null || authDeptIds.isEmpty())
            authDeptIds = userInfo.getAuthDeptIds(OD_BUSINESS_SELECT_APP);

        if(authDeptIds == null || authDeptIds.isEmpty())
            authDeptIds = deptService.getDeptIdsByScopeName(OD_BUSINESS_SELECT_SCOPE, deptId, userInfo.getDeptId());

        // Only an empty result falls back to this department plus department 1; a null result is
        // passed on as null.
        if(authDeptIds != null && authDeptIds.isEmpty())
            authDeptIds = Arrays.asList(deptId, 1);    //默认取本部门和部门1

        // Only businesses of type "send" tagged for flow are candidates.
        List<BusinessModel> businesses = odBusinessService.getSelectableBusinesses(deptId, new String[] {"send"}, BusinessTag.flow, authDeptIds);

        if(businesses != null)
        {
            Optional<BusinessModel> o;
            if(StringUtils.isEmpty(nodeId))
            {
                //未指定nodeId时，先按业务标识精确或前缀匹配，找不到再按%:之前的前缀匹配
                String prefix = businessTag + ":";
                // Matches the exact tag or a tag that extends it after ":". For example,
                // businessTag "fw" matches "fw" and "fw:n2".
                o = businesses.stream().filter(e-> businessTag.equals(e.getBusinessTag()) || e.getBusinessTag() != null && e.getBusinessTag().startsWith(prefix)).findFirst();
                if(!o.isPresent())
                    o = businesses.stream().filter(e ->
                    {
                        String tagPrefix = e.getBusinessTag();
                        if (!StringUtils.isEmpty(tagPrefix))
                        {
                            int index = tagPrefix.indexOf("%:");
                            if (index > 0)
                            {
                                tagPrefix = tagPrefix.substring(0, index);
                            }

                            return businessTag.startsWith(tagPrefix);
                        }

                        return false;
                    }).findFirst();
           }
           else
           {
               //指定了nodeId时，依次按业务标识:nodeId、业务标识、%:前缀加nodeId、以%结尾的前缀匹配
               String tagWithNode = businessTag + ":" + nodeId;
               // Exact "tag:nodeId" wins over everything else.
               o = businesses.stream().filter(e -> tagWithNode.equals(e.getBusinessTag())).findFirst();
               if(!o.isPresent())
                   o = businesses.stream().filter(e -> businessTag.equals(e.getBusinessTag())).findFirst();

               if(!o.isPresent())
               {
                   // A configured "prefix%:node" matches only when businessTag starts with prefix
                   // and the part after "%:" equals nodeId exactly. For example, "fw%:n2" matches
                   // businessTag "fwX" with nodeId "n2", but not nodeId "n3".
                   o = businesses.stream().filter(e ->
                   {
                       String tagPrefix = e.getBusinessTag();
                       if (!StringUtils.isEmpty(tagPrefix))
                       {
                           int index = tagPrefix.indexOf("%:");
                           if (index > 0)
                           {
                               String nodeIdInTag = tagPrefix.substring(index + 2);
                               tagPrefix = tagPrefix.substring(0, index);

                               return businessTag.startsWith(tagPrefix) && nodeIdInTag.equals(nodeId);
                           }
                       }

                       return false;
                   }).findFirst();
               }

               if(!o.isPresent())
               {
                   // Last resort: a tag ending in "%" matches any businessTag starting with the
                   // rest, whatever the nodeId. For example, "fw%" matches "fw2".
                   o = businesses.stream().filter(e ->
                   {
                       String tagPrefix = e.getBusinessTag();
                       if (!StringUtils.isEmpty(tagPrefix))
                       {
                          //如果以%结束
                           if (tagPrefix.endsWith("%"))
                           {
                              tagPrefix = tagPrefix.substring(0, tagPrefix.length() - 1);

                              return businessTag.startsWith(tagPrefix);
                           }
                       }

                       return false;
                   }).findFirst();
               }
           }

            // Within each stage the first match in the returned list wins.
            if(o.isPresent())
                return o.get();
        }

       return null;
    }

    /**
     * 找到指定的节点的通知短信
     *
     * @param instanceId 流转实例Id
     * @param nodeCode   节点编码
     * @return 通知短信
     * @throws Exception 如果出现异常
     */
    public String getNotifyMessage(Long instanceId, String nodeCode) throws Exception
    {
        SystemFlowInstance flowInstance = systemFlowDao.getFlowInstance(instanceId);
        Flow flow = FlowApi.getFlow(flowInstance.getFlowId());
        FlowNode node = flow.getNode(nodeCode);
        if(node != null)
        {
            // Read from the flow definition node; null when the node code is not in the flow.
            return StringUtils.toString(node.getProperty("notifyMessage"));
        }
        else
        {
            return null;
        }
    }

    /**
     * 找到指定流转中指定宏流程节点的所有未取消的节点项
     *
     * @param instanceId 流转实例Id
     * @param nodeCode   节点编码
     * @return 指定宏流程节点的节点项
     * @throws Exception 如果出现异常
     */
    public List<MacroNodeItem> getNodeItems(Long instanceId, String nodeCode) throws Exception
    {
        List<MacroNode> nodes = dao.getMacroNodesForInstanceIdAndNodeCode(instanceId, nodeCode);
        // Canceled macro nodes are left out.
        return nodes.stream().filter(e -> e.getState() != MacroNodeState.CANCELED).
                map(MacroNodeItem::new).collect(Collectors.toList());
    }

    /**
     * Builds one info per flow-definition node that passes the filter and whose id does not start
     * with "#", in the order flow.getNodes returns them.
     */
    private List<MacroNodeInfo> getNodes(Long instanceId, Filter<FlowNode> filter) throws Exception
    {
        List<MacroNodeInfo> nodeInfos = new ArrayList<MacroNodeInfo>();

        List<MacroNode> macroNodes = dao.getMacroNodesForInstanceId(instanceId);

        //获取流程定义中的所有节点
        SystemFlowInstance flowInstance = systemFlowDao.getFlowInstance(instanceId);
        Flow flow = FlowApi.getFlow(flowInstance.getFlowId());
        Collection<FlowNode> nodes = flow.getNodes();

        for (FlowNode node : nodes)
        {
            String nodeId = node.getNodeId();
            if(filter.accept(node) && !nodeId.startsWith("#"))
            {
                MacroNodeInfo nodeInfo = new MacroNodeInfo();
                nodeInfo.setNodeCode(nodeId);
                nodeInfo.setNodeName(node.getNodeName());
                nodeInfo.setOpinionTitle(StringUtils.toString(node.getProperty("opinion")));

                for (MacroNode macroNode : macroNodes)
                {
                    if (macroNode.getState() != MacroNodeState.CANCELED && nodeId.equals(macroNode.getNodeCode()))
                    {
                        // getItems is null until the first item is added.
                        if (nodeInfo.getItems() == null)
                        {
                            nodeInfo.addItem(new MacroNodeItem(macroNode));
                        }
                        else
                        {
                            // One item per department. A later record from the same department
                            // adds nothing and only copies its state onto the kept item, if it
                            // started after that item. For example, dept 5 records started at 9:00
                            // and 10:00 leave one item carrying the 10:00 record's state. The kept
                            // item's start time is not updated.
                            MacroNodeItem sameDeptItem = nodeInfo.getItems().stream().filter(e -> e.getDeptId().equals(macroNode.getDeptId())).findFirst().orElse(null);
                            if (sameDeptItem == null)
                            {
                                nodeInfo.addItem(new MacroNodeItem(macroNode));
                            }
                            else
                            {
                                if (sameDeptItem.getStartTime().getTime() < macroNode.getStartTime().getTime())
                                {
                                    sameDeptItem.setState(macroNode.getState());
                                }
                            }
                        }
                    }
                }

                //trackNode属性指定从其他节点中找到跟踪项
                String trackNode = StringUtils.toString(node.getProperty("trackNode"));
                // trackNode pulls every non-canceled record of another node code in as track
                // items, without merging by department.
                if (!StringUtils.isEmpty(trackNode))
                {
                    macroNodes.stream()
                        .filter(e -> e.getState() != MacroNodeState.CANCELED && trackNode.equals(e.getNodeCode()))
                        .forEach(e -> nodeInfo.addTrackItem(new MacroNodeItem(e)));
                }

                nodeInfo.setDeptName(StringUtils.toString(node.getProperty("deptName")));
                nodeInfo.setOpinionGroup(StringUtils.toString(node.getProperty("opinionGroup")));
                // True only when the property is the string "true".
                nodeInfo.setParallelIndex("true".equals(node.getProperty("parallelIndex")));
                nodeInfos.add(nodeInfo);
            }
        }

        Long lastStepId = FlowApi.getLastStepId(instanceId, systemFlowDao);
        FlowContext macroContext = FlowApi.loadContext(lastStepId, systemFlowDao);

        for (MacroNodeInfo nodeInfo : nodeInfos)
        {
            assert macroContext != null;
            // The back flag comes from script variable "$<nodeCode>Back" in the context of the
            // last step, e.g. "$n3Back" for node n3. It is set only when that value equals the
            // string "true".
            Object backTag = macroContext.getScriptContext().getVariable("$" + nodeInfo.getNodeCode() + "Back");
            nodeInfo.setBackNode("true".equals(backTag));
        }

        return nodeInfos;
    }

    public List<MacroNodeInfo> getNodesForTrack(Long instanceId) throws Exception
    {
        // Leaves out nodes whose notrack property is "true".
        return getNodes(instanceId, node -> !"true".equals(node.getProperty("notrack")));
    }

    public List<MacroNodeInfo> getNodesForOpinion(Long instanceId) throws Exception
    {
        // Keeps only nodes with a non-empty opinionGroup.
        return getNodes(instanceId, node -> !StringUtils.isEmpty(StringUtils.toString(node.getProperty("opinionGroup"))));
    }

    /**
     * opinionInfo true loads full collects and adds the summary remark, adoption data and
     * extracted opinion text; false loads simple collects without these.
     */
    public List<MacroCollectInfo> getCollects(Long instanceId, boolean opinionInfo) throws Exception
    {
        List<MacroCollectInfo> collectInfos = new ArrayList<MacroCollectInfo>();

        //找到所有的宏流转节点实例
        List<MacroNode> macroNodes = dao.getMacroNodesForInstanceId(instanceId);
        SystemFlowInstance flowInstance = systemFlowDao.getFlowInstance(instanceId);

        Flow flow = FlowApi.getFlow(flowInstance.getFlowId());
        Collection<FlowNode> nodes = flow.getNodes();

        //找出所有collectNode属性为true的节点
        List<String> collectNodes = nodes.stream()
                .peek(e ->
                {
                })
          .filter(e -> "true".equals(StringUtils.toString(e.getProperty("collectNode"))))
          .map(FlowNode::getNodeId).collect(Collectors.toList());

        //当前节点，为未结束的节点
        String currNode = macroNodes.stream().filter(e -> e.getEndTime() == null)
                .findFirst().map(MacroNode::getNodeCode).orElse("");

        Map<Long, List<Collect>> instanceMapCollects = new HashMap<Long, List<Collect>>();
        List<Collect> collects;
        if (opinionInfo)
            collects = dao.getCollectsForInstanceId(instanceId);
        else
            collects = dao.getSimpleCollectsForInstanceId(instanceId);

        for (Collect collect : collects)
        {
            // Collects are grouped by top instance id. Because the map is a HashMap, the order of
            // the result list is not specified.
            List<Collect> instanceCollects = instanceMapCollects.computeIfAbsent(collect.getTopInstanceId(), k -> new ArrayList<Collect>());
            instanceCollects.add(collect);
        }

        for (Map.Entry<Long, List<Collect>> entry : instanceMapCollects.entrySet())
        {
            Long odInstanceId = entry.getKey();
            List<Collect> instanceCollects = entry.getValue();
            MacroCollectInfo collectInfo = new MacroCollectInfo();
            collectInfo.setOdInstanceId(odInstanceId);
            if (opinionInfo)
            {
                MacroCollectSummary summary = dao.getMacroCollectSummary(instanceId, odInstanceId);
                if (summary != null)
                {
                    collectInfo.setRemark(summary.getRemark());
                }
            }

            boolean collectNodeFlag = false;

            // The node shown is the last matching record whose code is a collect node. If there is
            // none, it is the last matching record overall. For example, records n1, n2 (collect)
            // and n3 give n2; with no collect node they give n3.
            for (MacroNode macroNode : macroNodes)
            {
                if (odInstanceId.equals(macroNode.getOdInstanceId()))
                {
                    if (collectNodes.contains(macroNode.getNodeCode()))
                    {
                        collectInfo.setNodeCode(macroNode.getNodeCode());
                        collectInfo.setNodeName(macroNode.getNodeName());
                        collectNodeFlag = true;
                    }
                    else if (!collectNodeFlag)
                    {
                        collectInfo.setNodeCode(macroNode.getNodeCode());
                        collectInfo.setNodeName(macroNode.getNodeName());
                    }
                }
            }

            // Editable only while the chosen node is the current unfinished node.
            collectInfo.setEditable(currNode.equals(collectInfo.getNodeCode()));

            List<MacroCollectAdopt> adopts;
            if (opinionInfo)
            {
                adopts = dao.getMacroCollectAdopt(instanceId, odInstanceId);
            }
            else
            {
                adopts = Collections.emptyList();
            }

            for (Collect collect : instanceCollects)
            {
                // Whether a collect counts as finished comes from the collect's own end time,
                // while the item's dates come from its receive record.
                boolean end = collect.getEndTime() != null;

                MacroCollectItem item = new MacroCollectItem();
                item.setDeptId(collect.getReceiveBase().getDeptId());
                item.setDeptName(collect.getReceiveBase().getDept().getDeptName());
                item.setReceiveId(collect.getReceiveId());
                item.setStartTime(collect.getReceiveBase().getSendTime());
                item.setEndTime(collect.getReceiveBase().getEndTime());

                // Opinion text is extracted only for finished collects. If extraction fails, it is
                // logged and the item is kept without opinion or URL.
                if (opinionInfo && end)
                {
                    DocumentText text = collect.getDocument().getText();

                    try
                    {
                        item.setOpinion(TextExtractors.extract(text.getTextBody(), text.getType()));
                        item.setUrl("/ods/document/" + collect.getDocument().getEncodedId() + "/text/down");
                    }
                    catch (Exception e)
                    {
                        //提取正文失败，吃掉异常
                        Tools.log("提取正文失败, receiveId: " + collect.getReceiveId());
                    }
                }

                if (opinionInfo)
                {
                    // Adoption data is matched to the item by receiveId.
                    MacroCollectAdopt adopt = adopts.stream().filter(e -> e.getReceiveId().equals(collect.getReceiveId())).findFirst().orElse(null);
                    if (adopt != null)
                    {
                        item.setAdoption(adopt.getAdoption());
                        item.setRemark(adopt.getRemark());
                    }
                }

                collectInfo.addDept(item, end);
            }

            collectInfos.add(collectInfo);
        }

        return collectInfos;
    }

    /**
     * Full variant, with summaries, adoptions and opinion text.
     */
    public List<MacroCollectInfo> getCollects(Long instanceId) throws Exception
    {
        return getCollects(instanceId, true);
    }

    /**
     * Light variant for tracking, without opinion data.
     */
    public List<MacroCollectInfo> getCollectsForTrack(Long instanceId) throws Exception
    {
        return getCollects(instanceId, false);
    }
}
