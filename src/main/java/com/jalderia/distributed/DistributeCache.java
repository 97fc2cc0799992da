/*
 * Loads every node once through the DAO at construction and answers lookups by department, by URI
 * prefix, by node id and by node number. load fills both the node list and a department-to-node
 * map from each node's departments, and records the node flagged as default. The constructor wraps
 * the list in a read-only view before loading, so the view shows all loaded nodes.
 */
package com.jalderia.distributed;

import com.jalderia.platform.annotation.CacheInstance;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 分布式相关的缓存
 */
@CacheInstance("distribute")
public class DistributeCache
{
    /**
     * These injected providers are static, so load and getNodeByDeptId reach the DAO and
     * department service through the class.
     */
    @Inject
    private static Provider<DistributeDao> daoProvider;

    @Inject
    private static Provider<DeptService> deptServiceProvider;

    /**
     * Keyed by department id. If a department belongs to two nodes, the node loaded later
     * overwrites the earlier one.
     */
    private Map<Integer, NodeInfo> nodeMap = new HashMap<Integer, NodeInfo>();

    private List<NodeInfo> nodes = new ArrayList<NodeInfo>();

    private List<NodeInfo> unmodifiableNodes;

    /**
     * If several nodes are flagged as default, the last one loaded wins. It stays null if no node
     * is flagged.
     */
    private NodeInfo defaultNode;

    private DistributeCache() throws Exception
    {
        unmodifiableNodes = Collections.unmodifiableList(nodes);

        load();
    }

    private void load() throws Exception
    {
        DistributeDao dao = daoProvider.get();

        for (Node node : dao.getAllNodes())
        {
            NodeInfo nodeInfo = new NodeInfo();
            nodeInfo.setNodeId(node.getNodeId());
            nodeInfo.setNodeName(node.getNodeName());
            nodeInfo.setNodeNo(node.getNodeNo());
            nodeInfo.setPrefix(node.getPrefix());
            nodeInfo.setDtPaths(node.getDtPath());
            nodeInfo.setDbName(node.getDbName());
            // Comma-separated URL lists are split into arrays. An empty value leaves the field
            // unset.
            if (!StringUtils.isEmpty(node.getServerUrl()))
                nodeInfo.setServerUrl(node.getServerUrl().split(","));
            if (!StringUtils.isEmpty(node.getServerUrl2()))
                nodeInfo.setServerUrl2(node.getServerUrl2().split(","));
            nodeInfo.setSessionCookieName(node.getSessionCookieName());

            String internetUrl = node.getInternetUrl();
            if (!StringUtils.isEmpty(internetUrl))
                nodeInfo.setInternetUrl(internetUrl.split(","));

            nodeInfo.setMode(node.getMode());

            for (Dept dept : node.getDepts())
            {
                Integer deptId = dept.getDeptId();
                nodeMap.put(deptId, nodeInfo);
                nodeInfo.addDept(deptId);
            }

            // A null flag counts as not default.
            Boolean defaultNode = node.getDefaultNode();
            if (defaultNode != null && defaultNode)
                this.defaultNode = nodeInfo;

            nodes.add(nodeInfo);
        }
    }

    public NodeInfo getDefaultNode()
    {
        return defaultNode;
    }

    /**
     * A direct map hit is returned first. Department 1 with no direct mapping, or an unknown
     * department, returns null rather than the default node.
     */
    public NodeInfo getNodeByDeptId(Integer deptId) throws Exception
    {
        NodeInfo nodeInfo = nodeMap.get(deptId);
        if (nodeInfo != null)
            return nodeInfo;

        if (deptId == 1)
            return null;

        DeptService deptService = deptServiceProvider.get();
        DeptInfo dept = deptService.getDept(deptId);
        if (dept == null)
            return null;

        // Walks up the ancestors and returns the first one mapped to a node. For example, if
        // department 30 is unmapped but its parent 20 is mapped, this returns 20's node. The walk
        // stops at department 1 without checking its mapping.
        while ((dept = dept.parentDept()) != null)
        {
            deptId = dept.getDeptId();
            if (deptId == 1)
                break;

            nodeInfo = nodeMap.get(deptId);
            if (nodeInfo != null)
                return nodeInfo;
        }

        // Reached when no ancestor below department 1 is mapped to a node.
        return defaultNode;
    }

    /**
     * Uses a plain string prefix test, scanned in load order. The first node with any matching
     * path wins, even if a later node has a longer match.
     */
    public NodeInfo getNodeByUri(String uri) throws Exception
    {
        for (NodeInfo node : nodes)
        {
            for (String dtPath : node.getDtPaths())
            {
                if (uri.startsWith(dtPath))
                    return node;
            }
        }

        return null;
    }

    /**
     * Scans the list linearly and compares ids with equals.
     */
    public NodeInfo getNode(Integer nodeId) throws Exception
    {
        for (NodeInfo node : nodes)
        {
            if (node.getNodeId().equals(nodeId))
                return node;
        }

        return null;
    }

    public NodeInfo getNodeByNo(int nodeNo) throws Exception
    {
        for (NodeInfo node : nodes)
        {
            if (node.getNodeNo() == nodeNo)
                return node;
        }

        return null;
    }

    public List<NodeInfo> getNodes()
    {
        return unmodifiableNodes;
    }
}
