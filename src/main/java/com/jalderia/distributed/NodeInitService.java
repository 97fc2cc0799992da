/*
 * Prepares one node for synchronisation and bulk-loads its first data. initNode creates the sync
 * tables and department/user setup in the central database, then in both the sync and backup
 * schemas of the node's own data source. It then writes the key prefix and node number there and
 * restarts synchronisation. initData reads the init sync configuration and copies each table it
 * lists into the node's sync schema, reporting progress to an optional listener.
 */
package com.jalderia.distributed;

import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.commons.util.StringUtils;
import net.cyan.datasyn.SynchronizedContainer;
import net.cyan.datasyn.SynchronizedInfo;
import net.cyan.datasyn.SynchronizedStruct;
import net.cyan.nest.annotation.Inject;

public class NodeInitService
{
    @Inject
    private NodeInitDao dao;

    @Inject
    private NodeSynService synService;

    public void initNode(Integer nodeId) throws Exception
    {
        Node node = dao.getNode(nodeId);

        List<Dept> depts = node.getDepts();

        String synSchema = node.getSynSchema();


        // Tables are created before department and user rows are written into the same schema.
        dao.initTables(synSchema);

        //设置中心数据库
        dao.setDeptsAndRefreshUsers(depts, synSchema);

        SynDao synDao = SynDao.getDao(node.getDbName());

        //初始化同步表
        synDao.initTables(synSchema);
        synDao.initTables(node.getBakSchema());

        //设置同步库
        synDao.setDeptsAndRefreshUsers(depts, synSchema);
        synDao.setDeptsAndRefreshUsers(depts, node.getBakSchema());

        //设置系统编码
        Integer prefix = node.getPrefix();
        synDao.setSystemCode(prefix);

        //设置当前子节点的唯一性标识
        Integer nodeNo = node.getNodeNo();
        synDao.setNodeNo(nodeNo);

        //启动同步，运行中新加的节点不必等到重启
        synService.startSyn();


    }

    public void initData(Integer nodeId, DataInitListener listener) throws Exception
    {
        Node node = dao.getNode(nodeId);
        SynchronizedContainer container = synService.loadInitSyn(nodeId);

        for (SynchronizedStruct synchronizedStruct : container.getSynchronizers())
        {
            List<SynchronizedInfo> tables = synchronizedStruct.getTables();

            // The listener may be null. The table count is set again for each synchronizer, so
            // with several synchronizers it holds only the current one's count.
            if (listener != null)
                listener.setTableCount(tables.size());

            for (SynchronizedInfo table : tables)
            {
                String tableName = table.getTable();
                if (listener != null)
                    listener.setTable(tableName);

                String condition = table.getCondition();
                // A table with no condition is copied whole; otherwise the condition limits which
                // rows are copied.
                if (StringUtils.isEmpty(condition))
                    dao.initData(tableName, node.getSynSchema(), table.getKeys());
                else
                    dao.initDataByCondition(tableName, node.getSynSchema(), table.getKeys(), condition);
            }
        }
    }

}
