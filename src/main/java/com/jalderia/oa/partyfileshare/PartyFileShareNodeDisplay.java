/*
 * Builds a lazily expanded three-level tree for browsing shared files. The top is a synthetic root
 * keyed "-1". Beneath it is one node per department that the DAO returns (keys prefixed "u"), and
 * beneath each department are folder nodes (keys prefixed "f"). Every DAO lookup is scoped by the
 * left value of the logged-in user's department, taken from the injected online info. In
 * getChildren, the prefix of the parent key decides which query runs.
 */
package com.jalderia.oa.partyfileshare;

import com.jalderia.platform.commons.crud.SelectableTreeView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;

import java.util.ArrayList;
import java.util.List;

import net.cyan.crud.TreeCrud;
import net.cyan.nest.annotation.Inject;

/**
 * 用户文件夹树
 */
public class PartyFileShareNodeDisplay extends TreeCrud<PartyFileShareNode, String>
{
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private PartyFileDao fileDao;

    @Override
    public PartyFileShareNode getNode(String key) throws Exception
    {
        // "-1" is the root's key. Any other key builds a new node from the key alone, so no name
        // is loaded here.
        if ("-1".equals(key))
            return PartyFileShareNode.ROOT;
        return new PartyFileShareNode(key);
    }

    @Override
    public boolean hasChildren(PartyFileShareNode node) throws Exception
    {
        // The root and user nodes count as expandable without a query. For any other node, the key
        // is read as a one-letter prefix plus an integer: "f12" asks the DAO to count shared
        // subfolders of folder 12.
        return node.isRoot() ||
                node.isUserNode() ||
                fileDao.getShareFolderCountByUserId(userOnlineInfo.getDeptEntity().getLeftValue(), Integer.valueOf(node.getNodeId().substring(1))) > 0;
    }

    @Override
    public PartyFileShareNode getRoot() throws Exception
    {
        return PartyFileShareNode.ROOT;
    }

    @Override
    public List<PartyFileShareNode> getChildren(String parent) throws Exception
    {
        List<PartyFileShareNode> result;
        // 根节点
        if ("-1".equals(parent))
        {
            List<Dept> deptList = fileDao.getShareUserListByUserId(userOnlineInfo.getDeptEntity().getLeftValue());
            result = new ArrayList<PartyFileShareNode>(deptList.size());
            for (Dept dept : deptList)
            {
                // A department's key becomes "u" plus its id, so "u7" for department 7;
                // getChildren and beforeQuery later strip that prefix.
                PartyFileShareNode fileShare = new PartyFileShareNode("u" + dept.getDeptId(), dept.getAllName(1));
                result.add(fileShare);
            }
        } else if (parent.startsWith("u"))
        {
            // For a department key such as "u7", the prefix is stripped to 7 and that department's
            // top-level shared folders are loaded.
            List<PartyFileFolder> folderList = fileDao.getRootShareFolderListByUserId(userOnlineInfo.getDeptEntity().getLeftValue(), Integer.valueOf(parent.substring(1)));
            result = new ArrayList<PartyFileShareNode>(folderList.size());
            for (PartyFileFolder folder : folderList)
            {
                PartyFileShareNode fileShare = new PartyFileShareNode("f" + folder.getFolderId(), folder.getFolderName());
                result.add(fileShare);
            }
        } else
        {
            // Any other key, such as "f12", lists the subfolders of folder 12. A suffix that is
            // not numeric throws NumberFormatException.
            List<PartyFileFolder> folderList = fileDao.getShareFolderListByUserId(userOnlineInfo.getDeptEntity().getLeftValue(), Integer.valueOf(parent.substring(1)));
            result = new ArrayList<PartyFileShareNode>(folderList.size());
            for (PartyFileFolder folder : folderList)
            {
                PartyFileShareNode fileShare = new PartyFileShareNode("f" + folder.getFolderId(), folder.getFolderName());
                result.add(fileShare);
            }
        }
        return result;
    }

    @Override
    public String getKey(PartyFileShareNode entity) throws Exception
    {
        return entity.getNodeId();
    }

    @Override
    public String toString(PartyFileShareNode node) throws Exception
    {
        return node.getNodeName();
    }

    protected Object createView() throws Exception
    {
        SelectableTreeView view = new SelectableTreeView();
        // The icon is given as a ${icon} expression rather than a fixed image.
        view.setIcon("${icon}");
        return view;
    }
}
