/*
 * Defines one source of receivers for the selection page, such as departments or department
 * groups. Every call takes the same ReceiversLoadContext, so one provider can answer differently
 * by receiver type, user, department or allowed department range. A caller first checks accept for
 * the context, then either walks groups through getGroups and getReceivers when isGroup is true,
 * or uses queryReceivers; queryGroup and getParentGroupId let a search hit be located inside the
 * group tree.
 */
package com.jalderia.platform.receiver;

import java.util.List;

/**
 * 收件人的提供者：提供一类收件人，如部门、部门组，按分组浏览或按关键字查询
 */
public interface ReceiverProvider
{
    /**
     * 一个分组的下级分组
     *
     * @param context       加载环境
     * @param parentGroupId 上级分组id，为null时取第一级分组
     * @return 下级分组
     * @throws Exception 加载时的错误
     */
    public List<ReceiverGroup> getGroups(ReceiversLoadContext context, String parentGroupId) throws Exception;

    /**
     * 一个分组中的收件人
     */
    public List<Receiver> getReceivers(ReceiversLoadContext context, String groupId) throws Exception;

    /**
     * 按关键字查询收件人
     */
    public List<Receiver> queryReceivers(ReceiversLoadContext context, String keyword) throws Exception;

    /**
     * 按关键字查询分组，返回分组的id
     */
    public List<String> queryGroup(ReceiversLoadContext context, String keyword) throws Exception;

    /**
     * 一个分组的上级分组的id，没有时为null
     */
    public String getParentGroupId(ReceiversLoadContext context, String groupId) throws Exception;

    /**
     * Takes the context, so the displayed name can vary by receiver type or user.
     */
    public String getName(ReceiversLoadContext context);

    /**
     * Unlike the name, the id takes no context, so it stays the same for every load.
     */
    public String getId();

    /**
     * 是否按分组浏览
     */
    public boolean isGroup();

    /**
     * 是否为这个环境提供收件人
     */
    public boolean accept(ReceiversLoadContext context) throws Exception;
}
