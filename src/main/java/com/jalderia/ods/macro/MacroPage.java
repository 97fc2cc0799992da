/*
 * Serves read-only detail data for one macro instance: node items, tracking and opinion nodes,
 * notify messages and collect lists, each delegated to MacroSerivce. Every service method resolves
 * the instance through getInstanceId. That method uses instanceId when it is given and otherwise
 * derives it from odInstanceId, so a page opened from a document flow needs only that id. The
 * resolved id is stored in instanceId, so later calls on the same object skip the lookups.
 */
package com.jalderia.ods.macro;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.macro.collect.MacroCollectInfo;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

@Service
public class MacroPage
{
    @Inject
    private MacroSerivce serivce;

    /**
     * Set directly or filled by getInstanceId; once set, it takes precedence over odInstanceId.
     */
    private Long instanceId;

    /**
     * 印件id，如果instanceId没有给出，则用这个印件关联的宏观事务实例
     */
    private Long odInstanceId;

    public Long getInstanceId() throws Exception
    {
        // Resolution order: first the node whose document flow is odInstanceId, then the node for
        // that flow's receive record. If both miss, null is returned and the services receive a
        // null id.
        if(instanceId == null && odInstanceId != null)
        {
            MacroDao dao = serivce.getDao();
            MacroNode node = dao.getMacroNodeForOdInstance(odInstanceId);
            if(node == null)
            {
                OdFlowInstance instance = dao.getOdFlowInstance(odInstanceId);
                // Only flows that have a receive id can be matched through a receive record.
                if(instance.getReceiveId() != null)
                    node = dao.getMacroNodeForReceive(instance.getReceiveId());
            }

            if(node != null)
                instanceId = node.getInstanceId();
        }

        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Long getOdInstanceId()
    {
        return odInstanceId;
    }

    public void setOdInstanceId(Long odInstanceId)
    {
        this.odInstanceId = odInstanceId;
    }

    /**
     * 取指定结点的转办项目
     *
     * @param nodeCode 结点代码
     * @return 转办项目列表
     * @throws Exception 操作可能产生的异常
     */
    @NotSerialized @Service(url = "/ods/macro/node_items")
    public List<MacroNodeItem> getNodeItems(String nodeCode) throws Exception
    {
        // Each getter below is exposed at its own url and kept out of the page's serialized fields
        // by @NotSerialized.
        return serivce.getNodeItems(getInstanceId(), nodeCode);
    }

    /**
     * 取转办和办理的节点信息
     *
     * @return 转办和办理的节点信息
     * @throws Exception 操作可能产生的异常
     */
    @NotSerialized @Service(url = "/ods/macro/nodesForTrack")
    public List<MacroNodeInfo> getNodesForTrack() throws Exception
    {
        return serivce.getNodesForTrack(getInstanceId());
    }

    /**
     * 取意见和回复的节点信息
     *
     * @return 意见和回复的节点信息
     * @throws Exception 操作可能产生的异常
     */
    @NotSerialized @Service(url = "/ods/macro/nodesForOpinion")
    public List<MacroNodeInfo> getNodesForOpinion() throws Exception
    {
        return serivce.getNodesForOpinion(getInstanceId());
    }

    /**
     * 取某个结点转办的消息
     *
     * @param nodeCode 结点代码
     * @return 转办消息内容
     * @throws Exception 操作可能产生的异常
     */
    @NotSerialized @Service(url = "/ods/macro/notifyMessage")
    @ObjectResult
    public String getNotifyMessage(String nodeCode) throws Exception
    {
        return serivce.getNotifyMessage(getInstanceId(), nodeCode);
    }

    /**
     * 取意见和回复的信息
     *
     * @return 意见和回复的信息
     * @throws Exception 操作可能产生的异常
     */
    @NotSerialized @Service(url = "/ods/macro/collects")
    public List<MacroCollectInfo> getCollects() throws Exception
    {
        return serivce.getCollects(getInstanceId());
    }

    /**
     * 取汇总和转发的信息
     *
     * @return 汇总和转发的信息
     * @throws Exception 操作可能产生的异常
     */
    @NotSerialized @Service(url = "/ods/macro/collectsForTrack")
    public List<MacroCollectInfo> getCollectsForTrack() throws Exception
    {
        return serivce.getCollectsForTrack(getInstanceId());
    }
}
