/*
 * Loads synchronisation settings from XML files under the distributed folder of the config path
 * and starts data synchronisers for nodes. Each load reads init.xml, syn.xml or syn1.xml and fills
 * the ${...} placeholders with data source names, schema names and key prefixes of the source and
 * target nodes taken from DistributeCache. It then parses the text and hands the first
 * SynchronizedContainer bean to a DataSynchronizedStart run through Tools.run. For one node,
 * startNodeSyn starts the init, centre-to-node and node-to-centre syncs in that order. The init
 * and node-to-centre steps create their tables before starting.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.Tools;

import java.io.File;

import net.cyan.commons.util.IOUtils;
import net.cyan.commons.util.xml.XmlBeanLoader;
import net.cyan.commons.util.xml.XmlUtils;
import net.cyan.datasyn.DataSynchronizedStart;
import net.cyan.datasyn.SynchronizedContainer;
import net.cyan.nest.annotation.Inject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NodeSynService
{

    @Inject
    private DistributeCache cache;

    /**
     * One XmlBeanLoader is reused for every parse.
     */
    private XmlBeanLoader loader = new XmlBeanLoader();

    @Inject
    private DistributeDao dao;


    /**
     * 启动所有同步功能
     *
     * @throws Exception 如果启动过程中发生异常，则抛出异常
     */
    public void startSyn() throws Exception
    {
        for (NodeInfo node : cache.getNodes())
        {
            startNodeSyn(node);
        }
    }

    /**
     * 启动某个节点的同步功能
     *
     * @param node 节点
     * @throws Exception 如果启动过程中发生异常，则抛出异常
     */
    public void startNodeSyn(NodeInfo node) throws Exception
    {
        startInitSyn(node);
        startCenterToNodeSyn(node);
        startNodeToCenterSyn(node);
    }

    /**
     * 在子节点上初始化数据
     *
     * @param node 节点
     * @throws Exception 如果启动过程中发生异常，则抛出异常
     */
    public void startInitSyn(NodeInfo node) throws Exception
    {
        // Creates the node's sync schema tables through the injected DistributeDao before the init
        // sync starts.
        dao.initTables(node.getSynSchema());
        startSyn(loadInitSyn(node.getNodeId()));
    }

    /**
     * 启动从中心节点到子节点的同步
     *
     * @param node 子节点
     * @throws Exception 如果启动过程中发生异常，则抛出异常
     */
    public void startCenterToNodeSyn(NodeInfo node) throws Exception
    {
        startSyn(loadCenterToNodeSyn(node.getNodeId()));
    }

    /**
     * 启动从子节点到中心节点的同步
     *
     * @param node 子节点
     * @throws Exception 如果启动过程中发生异常，则抛出异常
     */
    public void startNodeToCenterSyn(NodeInfo node) throws Exception
    {
        // This local shadows the field: the tables are created in the node's own data source, not
        // through the injected DAO.
        SynDao dao = SynDao.getDao(node.getDbName());

        dao.initTables(node.getSynSchema());

        startSyn(loadNodeToCenterSyn(node.getNodeId()));
    }

    /**
     * 加载初始化数据的同步配置
     *
     * @param nodeId 需要加载的节点的id
     * @return 初始化数据的同步配置
     * @throws Exception 如果加载的过程中发生异常，则抛出异常
     */
    public SynchronizedContainer loadInitSyn(Integer nodeId) throws Exception
    {
        // Source id 0 means no source node, so ${source} becomes empty and the schema and prefix
        // values come from this node as the target.
        return loadSyn("init", 0, nodeId);
    }

    /**
     * 加载从中心节点到子节点的同步配置
     *
     * @param nodeId 子节点的id
     * @return 从中心节点到子节点的同步配置
     * @throws Exception 如果加载的过程中发生异常，则抛出异常
     */
    public SynchronizedContainer loadCenterToNodeSyn(Integer nodeId) throws Exception
    {
        return loadSyn("syn", 0, nodeId);
    }

    /**
     * 加载从子节点到中心节点的同步配置
     *
     * @param nodeId 子节点的id
     * @return 从子节点到中心节点的同步配置
     * @throws Exception 如果加载的过程中发生异常，则抛出异常
     */
    public SynchronizedContainer loadNodeToCenterSyn(Integer nodeId) throws Exception
    {
        // The ids are reversed here: the node is the source and 0, meaning no node, is the target.
        return loadSyn("syn1", nodeId, 0);
    }

    /**
     * 得到保存配置信息的xml文件
     *
     * @param name 配置文件名称，位于配置路径下的distributed目录
     * @return xml文件
     * @throws Exception 如果发生异常，则抛出异常
     */
    public File getSynFile(String name) throws Exception
    {
        String path = Tools.getConfigPath("distributed/" + name + ".xml");

        return new File(path);
    }

    /**
     * 加载同步配置
     *
     * @param name       配置文件名
     * @param fromNodeId 源节点id
     * @param toNodeId   目的节点id
     * @return 同步配置
     * @throws Exception 如果加载过程中发生异常，则抛出异常
     */
    public SynchronizedContainer loadSyn(String name, Integer fromNodeId, Integer toNodeId) throws Exception
    {
        return loadSyn(getSynFile(name), fromNodeId, toNodeId);
    }

    /**
     * 加载同步配置
     *
     * @param file       配置文件
     * @param fromNodeId 源节点id
     * @param toNodeId   目的节点id
     * @return 同步配置
     * @throws Exception 如果加载过程中发生异常，则抛出异常
     */
    public SynchronizedContainer loadSyn(File file, Integer fromNodeId, Integer toNodeId) throws Exception
    {
        byte[] bs = IOUtils.fileToBytes(file);

        NodeInfo fromNode = null, toNode = null;

        // An id that is null, 0 or negative leaves that side without a node.
        if (fromNodeId != null && fromNodeId > 0)
            fromNode = cache.getNode(fromNodeId);

        if (toNodeId != null && toNodeId > 0)
            toNode = cache.getNode(toNodeId);

        // The prefix and the unqualified ${synSchema} and ${bakSchema} come from the target node
        // when there is one, otherwise from the source node.
        int prefix = toNode != null ? toNode.getPrefix() : fromNode.getPrefix();

        String s = new String(bs, "UTF-8");

        s = s.replace("${source}", fromNode == null ? "" : fromNode.getDbName());
        s = s.replace("${target}", toNode == null ? "" : toNode.getDbName());
        s = s.replace("${synSchema}", toNode != null ? toNode.getSynSchema() : fromNode.getSynSchema());
        // Example: with no source and a target whose node number is 3, ${sourceSwitchSchema}
        // becomes NODE_SYN_S and ${targetSwitchSchema} becomes NODE_3_SYN_S.
        s = s.replace("${sourceSwitchSchema}", NodeInfo.getSwitchSchema(fromNode == null ? 0 : fromNode.getNodeNo()));
        s = s.replace("${targetSwitchSchema}", NodeInfo.getSwitchSchema(toNode == null ? 0 : toNode.getNodeNo()));

        s = s.replace("${bakSchema}", toNode != null ? toNode.getBakSchema() : fromNode.getBakSchema());
        s = s.replace("${sourceBakSchema}", NodeInfo.getBakSchema(fromNode == null ? 0 : fromNode.getNodeNo()));
        s = s.replace("${targetBakSchema}", NodeInfo.getBakSchema(toNode == null ? 0 : toNode.getNodeNo()));

        s = s.replace("${prefix}", Integer.toString(prefix));
        // ${prefix+1} is left alone by the replacement above, because "+" follows "prefix" where
        // "}" would be needed. With prefix 5, the two placeholders become 5 and 6.
        s = s.replace("${prefix+1}", Integer.toString(prefix + 1));

        return loadSyn(s);
    }

    /**
     * 加载同步配置
     *
     * @param xml 配置信息
     * @return 同步配置
     * @throws Exception 如果加载过程中发生异常，则抛出异常
     */
    public SynchronizedContainer loadSyn(String xml) throws Exception
    {
        Document document = XmlUtils.createDocument(xml.getBytes("UTF-8"));

        // Only direct bean children of the root are examined, in document order. Each one is built
        // from the class named in its class attribute until a SynchronizedContainer turns up and
        // is returned, so beans before it are still built. If none is a container the result is
        // null.
        NodeList nodeList = XmlUtils.getChildElements(document.getDocumentElement(), "bean");

        int n = nodeList.getLength();

        for (int i = 0; i < n; i++)
        {
            Element bean = (Element) nodeList.item(i);

            Object obj = loader.loadObject(bean, Class.forName(bean.getAttribute("class")));

            if (obj instanceof SynchronizedContainer)
                return (SynchronizedContainer) obj;
        }

        return null;
    }

    /**
     * 启动同步器
     *
     * @param container 同步器的配置
     * @throws Exception 如果启动过程中发生异常，则抛出异常
     */
    public void startSyn(SynchronizedContainer container) throws Exception
    {
        // A null container, which loadSyn returns when no bean matches, starts nothing.
        if (container != null)
        {
            DataSynchronizedStart start = new DataSynchronizedStart();
            start.setContainer(container);

            Tools.run(start);
        }
    }
}
