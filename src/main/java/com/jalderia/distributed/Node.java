/*
 * Describes one distributed node as a stored row in DTNODE, keyed by nodeId, together with the
 * departments it governs through the DTNODEDEPT join table. The node's connection settings,
 * forwarding mode and paths are plain values with getters and setters, and nothing here checks or
 * parses them. nodeNo is the only input to both schema names, which NodeInfo derives on each call,
 * so changing nodeNo moves the node to other schemas. The static setUpdated touches no instance
 * and is meant to be called after node data changes, so that the time stored under "distribute"
 * advances.
 */
package com.jalderia.distributed;

import com.jalderia.platform.commons.UpdateTimeService;
import com.jalderia.platform.organ.Dept;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.commons.validate.annotation.Require;
import net.cyan.thunwind.annotation.ColumnDescription;
import net.cyan.thunwind.annotation.Entity;
import net.cyan.thunwind.annotation.Generatable;
import net.cyan.thunwind.annotation.ManyToMany;

/**
 * 分布式节点，一个节点管辖若干部门，节点的数据在自己的数据库中，通过同步模式与中心交换数据
 */
@Entity(table = "DTNODE", keys = "nodeId")
public class Node
{
    /**
     * Key column marked Generatable with length 9; it is the key named in the Entity annotation.
     */
    @Generatable(length = 9)
    private Integer nodeId;

    /**
     * 节点名称
     */
    @Require
    @ColumnDescription(type = "varchar(100)")
    private String nodeName;

    /**
     * 节点编号，决定同步模式的名称，如NODE_3_SYN
     */
    @Require
    private Integer nodeNo;

    /**
     * 主键前缀
     */
    @Require
    private Integer prefix;

    /**
     * 连接池（数据源）名称
     */
    @ColumnDescription(type = "varchar(50)")
    private String dbName;

    /**
     * 服务器url，多个用逗号分隔
     */
    @ColumnDescription(type = "varchar(500)")
    private String serverUrl;

    /**
     * 移动版服务器url，多个用逗号分隔
     */
    @ColumnDescription(type = "varchar(500)")
    private String serverUrl2;

    /**
     * 公网地址，多个用逗号分隔
     */
    @ColumnDescription(type = "varchar(500)")
    private String internetUrl;

    /**
     * 节点的session cookie名称
     */
    @ColumnDescription(type = "varchar(50)")
    private String sessionCookieName;

    /**
     * 是否默认节点，不属于任何节点的部门由默认节点处理
     */
    private Boolean defaultNode;

    /**
     * 转发模式
     */
    private DistributeMode mode;

    /**
     * 需要转发的路径，用分号、逗号或空白分隔
     */
    @ColumnDescription(type = "varchar(4000)")
    private String dtPath;

    /**
     * Sort position among nodes; nothing in this class reads it.
     */
    private Integer orderId;

    /**
     * 节点管辖的部门
     */
    @NotSerialized
    @ManyToMany(table = "DTNODEDEPT")
    private List<Dept> depts;

    public Node()
    {
    }

    /**
     * 标记节点数据已修改，名为distribute的缓存（DistributeCache）将重新加载
     */
    public static void setUpdated() throws Exception
    {
        // Records only the current moment, under the fixed key "distribute". Any exception from
        // UpdateTimeService reaches the caller and is not swallowed.
        UpdateTimeService.updateLastTime("distribute", new Date());
    }

    public Integer getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(Integer nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public Integer getNodeNo()
    {
        return nodeNo;
    }

    public void setNodeNo(Integer nodeNo)
    {
        this.nodeNo = nodeNo;
    }

    public Integer getPrefix()
    {
        return prefix;
    }

    public void setPrefix(Integer prefix)
    {
        this.prefix = prefix;
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl2()
    {
        return serverUrl2;
    }

    public void setServerUrl2(String serverUrl2)
    {
        this.serverUrl2 = serverUrl2;
    }

    public String getInternetUrl()
    {
        return internetUrl;
    }

    public void setInternetUrl(String internetUrl)
    {
        this.internetUrl = internetUrl;
    }

    public String getSessionCookieName()
    {
        return sessionCookieName;
    }

    public void setSessionCookieName(String sessionCookieName)
    {
        this.sessionCookieName = sessionCookieName;
    }

    public Boolean getDefaultNode()
    {
        return defaultNode;
    }

    public void setDefaultNode(Boolean defaultNode)
    {
        this.defaultNode = defaultNode;
    }

    public DistributeMode getMode()
    {
        return mode;
    }

    public void setMode(DistributeMode mode)
    {
        this.mode = mode;
    }

    public String getDtPath()
    {
        return dtPath;
    }

    public void setDtPath(String dtPath)
    {
        this.dtPath = dtPath;
    }

    public Integer getOrderId()
    {
        return orderId;
    }

    public void setOrderId(Integer orderId)
    {
        this.orderId = orderId;
    }

    public List<Dept> getDepts()
    {
        // Returns the held list itself, so a caller that changes it changes this node's
        // departments in memory.
        return depts;
    }

    public void setDepts(List<Dept> depts)
    {
        this.depts = depts;
    }

    /**
     * 节点在中心和节点数据库中的同步模式名称
     */
    @NotSerialized
    public String getSynSchema()
    {
        // Computed from nodeNo on every call and never stored, so it follows any later setNodeNo.
        return NodeInfo.getSynSchema(nodeNo);
    }

    /**
     * 节点数据库中的备份模式名称
     */
    @NotSerialized
    public String getBakSchema()
    {
        // Also derived from nodeNo alone, so two nodes with the same nodeNo would get the same
        // synchronization and backup schema names.
        return NodeInfo.getBakSchema(nodeNo);
    }
}
