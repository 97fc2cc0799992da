/*
 * Feeds a tree widget with the receive types of the logged-in user's department. The root is
 * synthetic with id 0, the department's top-level types sit below it, and a synthetic "其他" leaf
 * with id -1 can be added. getNode and getChildren both branch on the key in the same way: null or
 * 0 means the root, -1 means the other leaf, and any other key is loaded through ReceiveTypeDao.
 * The other flag is read each time the root's children are built, so changing it affects later
 * calls.
 */
package com.jalderia.ods.receivetype;

import com.jalderia.platform.commons.crud.BaseTreeShow;
import com.jalderia.platform.commons.crud.SelectableTreeView;
import com.jalderia.platform.login.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 * 当前部门的收文类别树的显示，用在列表页面的左边，选中一个类别后在右边显示这个类别的数据。
 * 根节点（id为0）表示全部类别，"其他"节点（id为-1）表示没有类别的数据
 */
@Service
public class ReceiveTypeDisplay extends BaseTreeShow<ReceiveType, Integer>
{
    /**
     * "其他"节点的id
     */
    public static final Integer OTHER_ID = -1;

    @Inject
    private ReceiveTypeDao dao;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    /**
     * 是否显示"其他"节点
     */
    private boolean other = true;

    public boolean isOther()
    {
        return other;
    }

    public void setOther(boolean other)
    {
        this.other = other;
    }

    /**
     * Builds an unsaved ReceiveType that serves only as a display node; only its id and name are
     * set.
     */
    private static ReceiveType createNode(Integer id, String name)
    {
        ReceiveType node = new ReceiveType();
        node.setReceiveTypeId(id);
        node.setReceiveTypeName(name);

        return node;
    }

    public ReceiveType getRoot() throws Exception
    {
        return createNode(0, "全部收文类别");
    }

    public ReceiveType getNode(Integer key) throws Exception
    {
        // Both null and 0 lead to the root, so an empty selection shows all types.
        if (key == null || key == 0)
            return getRoot();

        if (OTHER_ID.equals(key))
            return createNode(OTHER_ID, "其他");

        return dao.getReceiveType(key);
    }

    public Integer getKey(ReceiveType node) throws Exception
    {
        return node.getReceiveTypeId();
    }

    public List<ReceiveType> getChildren(Integer parent) throws Exception
    {
        // The DAO result is copied into a new list so the other leaf can be appended without
        // altering the returned list.
        if (parent == null || parent == 0)
        {
            List<ReceiveType> children = new ArrayList<ReceiveType>(
                    dao.getRootReceiveTypes(userOnlineInfo.getDeptId()));
            if (other)
                children.add(createNode(OTHER_ID, "其他"));

            return children;
        }

        // The other leaf never has children.
        if (OTHER_ID.equals(parent))
            return new ArrayList<ReceiveType>();

        // An unknown id, or a type whose children list is null, yields an empty list rather than
        // null.
        ReceiveType receiveType = dao.getReceiveType(parent);
        return receiveType == null || receiveType.getChildren() == null ? new ArrayList<ReceiveType>()
                : receiveType.getChildren();
    }

    public boolean hasChildren(ReceiveType node) throws Exception
    {
        Integer id = node.getReceiveTypeId();
        if (id == null || OTHER_ID.equals(id))
            return false;

        // The root always reports children, even for a department with no types. Any other id is
        // loaded again through getChildren to test for emptiness.
        return id == 0 || !getChildren(id).isEmpty();
    }

    public String toString(ReceiveType node) throws Exception
    {
        return node.getReceiveTypeName();
    }

    protected Object createView() throws Exception
    {
        return new SelectableTreeView();
    }
}
