/*
 * Keeps each node's list of synced users in line with department membership. refresh takes a batch
 * of queued user ids, recomputes every node for each user and deletes each queue row after
 * handling it. It returns whether the batch had rows, which the job uses to keep looping. A user
 * is added to a node's sync schema, in both the node's data source and the injected DAO, when one
 * of the user's departments maps to that node, and is removed from every other node.
 */
package com.jalderia.distributed;

import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.User;

import java.util.ArrayList;
import java.util.List;

import net.cyan.nest.annotation.Inject;

public class NodeUserRefreshService
{
    @Inject
    private DistributeCache cache;

    @Inject
    private NodeUserRefreshDao dao;

    @Inject
    private OrganDao organDao;

    /**
     * 刷新节点部门人员同步
     *
     * @return 如果有刷新的记录，则返回true，否则返回false
     * @throws Exception 数据访问异常
     */
    public boolean refresh() throws Exception
    {
        List<UserDeptSyn> syns = dao.getSyns();

        for (UserDeptSyn syn : syns)
        {
            refresh(syn.getUserId());

            dao.deleteSyn(syn.getSynId_());
        }

        return syns.size() > 0;
    }

    /**
     * 刷新某个人员的同步
     *
     * @param userId 人员id
     * @throws Exception 数据访问异常
     */
    public void refresh(Integer userId) throws Exception
    {
        User user = organDao.getUser(userId);

        // A user that is no longer found is skipped, and the caller still deletes the queue row.
        if (user == null)
            return;

        List<Dept> depts = user.getDepts();

        List<NodeInfo> nodes = new ArrayList<NodeInfo>();

        for (Dept dept : depts)
        {
            // Departments that have no node are ignored.
            NodeInfo node = cache.getNodeByDeptId(dept.getDeptId());

            if (node != null)
            {
                nodes.add(node);
            }
        }

        // Every cached node is visited, so a user who moved between nodes is added to the new one
        // and removed from the old one in the same pass.
        for (NodeInfo node : cache.getNodes())
        {
            SynDao synDao = SynDao.getDao(node.getDbName());

            String schema = node.getSynSchema();

            if (nodes.contains(node))
            {
                synDao.addUser(userId, schema);
                dao.addUser(userId, schema);
            }
            else
            {
                synDao.deleteUser(userId, schema);
                dao.deleteUser(user.getUserId(), schema);
            }
        }
    }

    /**
     * 刷新所有的同步人员
     *
     * @param node 节点
     * @throws Exception 数据访问异常
     */
    public void refreshUsers(Node node) throws Exception
    {
        // Rebuilds the whole user list of one node's sync schema, in both the node's data source
        // and the injected DAO.
        String schema = node.getSynSchema();

        SynDao synDao = SynDao.getDao(node.getDbName());

        synDao.refreshUsers(schema);
        dao.refreshUsers(schema);

    }

    /**
     * 初始化数据表
     *
     * @throws Exception 数据库异常
     */
    public void initTables() throws Exception
    {
        // Uses the fixed NODE_SYN_S schema, the one NodeUserRefreshDao's queue queries read.
        dao.initTables("NODE_SYN_S");
    }
}
