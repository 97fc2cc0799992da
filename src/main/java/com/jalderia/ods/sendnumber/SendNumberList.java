/*
 * Supplies a two-level tree for picking send numbers: a synthetic root with key 0, whose children
 * are the send numbers the DAO returns for the injected authorised department ids. getNode,
 * getChildren and hasChildren all treat a null or 0 key as the root, so every other node is a leaf
 * and asking for its children yields an empty list. With no authorised departments the root has no
 * children and the DAO is not queried. createView supplies a SelectableTreeView for display.
 */
package com.jalderia.ods.sendnumber;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.commons.crud.BaseTreeShow;
import com.jalderia.platform.commons.crud.SelectableTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 发文字号的列表，用在列表页面的左边：根为全部字号，下面是用户有权限的单位的各个字号
 */
@Service
public class SendNumberList extends BaseTreeShow<SendNumber, Integer>
{
    @Inject
    private SendNumberDao dao;

    /**
     * Filled by the platform through the AuthDeptIds annotation; getChildren reads it, so a null
     * or empty collection leaves only the root.
     */
    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    public Collection<Integer> getAuthDeptIds()
    {
        return authDeptIds;
    }

    public void setAuthDeptIds(Collection<Integer> authDeptIds)
    {
        this.authDeptIds = authDeptIds;
    }

    /**
     * A root that is no send number: its key is 0.
     */
    public SendNumber getRoot() throws Exception
    {
        SendNumber root = new SendNumber();
        root.setSendNumberId(0);
        root.setSendNumberName("全部发文字号");

        return root;
    }

    public SendNumber getNode(Integer key) throws Exception
    {
        // A null key is treated like 0, so both give a fresh root object instead of a database
        // lookup.
        return key == null || key == 0 ? getRoot() : dao.getSendNumber(key);
    }

    public Integer getKey(SendNumber node) throws Exception
    {
        return node.getSendNumberId();
    }

    public List<SendNumber> getChildren(Integer parent) throws Exception
    {
        // Only the root has children; for example, key 5 returns an empty list without touching
        // the DAO.
        if (parent != null && parent != 0)
            return new ArrayList<SendNumber>();
        if (authDeptIds == null || authDeptIds.isEmpty())
            return new ArrayList<SendNumber>();

        return dao.getSendNumbers(authDeptIds);
    }

    public boolean hasChildren(SendNumber node) throws Exception
    {
        // Must agree with getChildren: only a node whose id is null or 0 reports children.
        return node.getSendNumberId() == null || node.getSendNumberId() == 0;
    }

    public String toString(SendNumber node) throws Exception
    {
        return node.getSendNumberName();
    }

    protected Object createView() throws Exception
    {
        return new SelectableTreeView();
    }
}
