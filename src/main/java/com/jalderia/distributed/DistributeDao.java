/*
 * Adds node queries to the base DAO, declared through annotations: loading one node by key,
 * listing all nodes, and listing the department ids attached to all nodes or to a single node.
 */
package com.jalderia.distributed;

import java.util.List;

import net.cyan.thunwind.annotation.LoadByKey;
import net.cyan.thunwind.annotation.OQL;

public abstract class DistributeDao extends DistributeBaseDao
{
    @LoadByKey
    public abstract Node getNode(Integer nodeId);

    @OQL("select n from Node n")
    public abstract List<Node> getAllNodes() throws Exception;

    @OQL("select d.deptId from Node n,n.depts d")
    public abstract List<Integer> getAllDeptIdsInNode() throws Exception;

    @OQL("select d.deptId from Node n,n.depts d where n.nodeId=:1")
    public abstract List<Integer> getDeptIdsInNode(Integer nodeId) throws Exception;
}
