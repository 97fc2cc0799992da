/*
 * Holds one node's runtime settings: identity, key prefix, data source name, several URL arrays
 * and a forwarding mode, plus the departments it covers and the action paths it forwards. Setters
 * are package-private, so only code in this package fills an instance. The two lists are handed
 * out as read-only views over internal lists that addDept and setDtPaths change. getUrl rotates
 * through multi-entry URL arrays, and the static helpers derive the sync, switch and backup schema
 * names from the node number.
 */
package com.jalderia.distributed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cyan.commons.util.StringUtils;

/**
 * 分布式环境中的一个节点的信息
 */
public class NodeInfo
{
    public NodeInfo()
    {
    }

    private Integer nodeId;

    /**
     * 节点id
     */
    public Integer getNodeId()
    {
        return nodeId;
    }

    void setNodeId(Integer nodeId)
    {
        this.nodeId = nodeId;
    }

    private String nodeName;

    /**
     * 节点名称
     */
    public String getNodeName()
    {
        return nodeName;
    }

    void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    private int nodeNo;

    /**
     * 节点编号
     */
    public int getNodeNo()
    {
        return nodeNo;
    }

    void setNodeNo(int nodeNo)
    {
        this.nodeNo = nodeNo;
    }

    private int prefix;

    /**
     * 主键前缀
     */
    public int getPrefix()
    {
        return prefix;
    }

    void setPrefix(int prefix)
    {
        this.prefix = prefix;
    }

    private String dbName;

    /**
     * 数据源名称
     */
    public String getDbName()
    {
        return dbName;
    }

    void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    private String[] serverUrl;

    /**
     * 服务器url，可以有多个
     */
    public String[] getServerUrl()
    {
        return serverUrl;
    }

    void setServerUrl(String[] serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    private String[] serverUrl2;

    /**
     * 移动版服务器url，可以有多个
     */
    public String[] getServerUrl2()
    {
        return serverUrl2;
    }

    void setServerUrl2(String[] serverUrl2)
    {
        this.serverUrl2 = serverUrl2;
    }

    private String[] internetUrl;

    /**
     * 公网地址，可以有多个
     */
    public String[] getInternetUrl()
    {
        return internetUrl;
    }

    void setInternetUrl(String[] internetUrl)
    {
        this.internetUrl = internetUrl;
    }

    private String sessionCookieName;

    /**
     * session cookie名称
     */
    public String getSessionCookieName()
    {
        return sessionCookieName;
    }

    void setSessionCookieName(String sessionCookieName)
    {
        this.sessionCookieName = sessionCookieName;
    }

    private DistributeMode mode;

    /**
     * 转发模式
     */
    public DistributeMode getMode()
    {
        return mode;
    }

    void setMode(DistributeMode mode)
    {
        this.mode = mode;
    }

    /**
     * 当前数组索引
     */
    private int index;

    /**
     * 根据url数组，得到其中的服务地址，多个地址时轮流返回
     *
     * @param urls 服务地址数组
     * @return 服务地址
     */
    public String getUrl(String[] urls)
    {
        // A one-entry array is returned directly and index is not touched. Otherwise index
        // advances before use: with 3 URLs and index 0, successive calls return urls[1], urls[2],
        // urls[0]. An empty array reaches the modulo and throws ArithmeticException.
        if (urls.length == 1)
            return urls[0];
        else
            return urls[index = (index + 1) % urls.length];
    }

    /**
     * 得到服务地址
     *
     * @param type 如果type大于1，则返回移动地址
     * @return 服务地址
     */
    public String getServerUrl(int type)
    {
        // Any type up to 1, including 0 and negative values, selects serverUrl.
        if (type <= 1)
            return getUrl(serverUrl);
        else
            return getUrl(serverUrl2);
    }

    /**
     * @return 得到公网地址
     */
    public String getInternetUrl1()
    {
        return getUrl(internetUrl);
    }

    /**
     * Each list is created once and wrapped by its view, so callers see later additions but cannot
     * make changes themselves.
     */
    private List<Integer> deptIds = new ArrayList<Integer>();
    //不可修改的视图
    private List<Integer> unmodifiableDeptIds = Collections.unmodifiableList(deptIds);

    void addDept(Integer deptId)
    {
        deptIds.add(deptId);
    }

    /**
     * @return 返回节点管辖的部门的集合
     */
    public List<Integer> getDeptIds()
    {
        return unmodifiableDeptIds;
    }

    private List<String> dtPaths = new ArrayList<String>();
    //不可修改的视图
    private List<String> unmodifiableDtPaths = Collections.unmodifiableList(dtPaths);

    /**
     * @return 返回需要转发的action的路径集合
     */
    public List<String> getDtPaths()
    {
        return unmodifiableDtPaths;
    }

    void setDtPaths(String dtPaths)
    {
        // Clears the list in place rather than replacing it, so the view returned by getDtPaths
        // stays attached to it.
        this.dtPaths.clear();
        if (!StringUtils.isEmpty(dtPaths))
        {
            // Example: "a.do; b.do,,c.do" splits into a.do, an empty piece, b.do, another empty
            // piece and c.do; the empty pieces are dropped, leaving three paths. A null or empty
            // argument leaves the list empty.
            for (String s : dtPaths.split("[;\\s,]"))
            {
                s = s.trim();
                if (!StringUtils.isEmpty(s))
                    this.dtPaths.add(s);
            }
        }
    }

    public String getSynSchema()
    {
        return getSynSchema(nodeNo);
    }

    public String getBakSchema()
    {
        return getBakSchema(nodeNo);
    }

    public String getSwitchSchema()
    {
        return getSwitchSchema(nodeNo);
    }

    public static String getSynSchema(int nodeNo)
    {
        // No special case here: node number 0 gives NODE_0_SYN.
        return "NODE_" + nodeNo + "_SYN";
    }

    public static String getSwitchSchema(int nodeNo)
    {
        // A positive number gives a numbered name, for example 3 gives NODE_3_SYN_S. Zero or a
        // negative number gives NODE_SYN_S, which loadSyn uses when one side has no node.
        if (nodeNo > 0)
            return "NODE_" + nodeNo + "_SYN_S";
        else
            return "NODE_SYN_S";
    }

    public static String getBakSchema(int nodeNo)
    {
        // Same rule as the switch schema: 3 gives NODE_3_SYN_B, 0 gives NODE_SYN_B.
        if (nodeNo > 0)
            return "NODE_" + nodeNo + "_SYN_B";
        else
            return "NODE_SYN_B";
    }
}
