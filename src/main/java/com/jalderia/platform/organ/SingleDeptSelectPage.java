/*
 * Page service for choosing one department: it serves the deptselect view at /singledeptselect and
 * exposes a department tree rooted at rootId.
 */
package com.jalderia.platform.organ;

import net.cyan.arachne.annotation.Service;

/**
 * 选择一个部门
 *
 */
@Service
public class SingleDeptSelectPage
{
    private Integer rootId;

    private DeptTreeModel deptTree;

    public Integer getRootId()
    {
        return rootId;
    }

    public void setRootId(Integer rootId)
    {
        this.rootId = rootId;
    }

    public DeptTreeModel getDeptTree()
    {
        // Built once on first access, so rootId must be set before then; later changes to rootId
        // do not reach an existing tree.
        if(deptTree == null)
        {
            deptTree = new DeptTreeModel();
            deptTree.setRootId(rootId);
        }
        
        return deptTree;
    }

    @Service(url = "/singledeptselect")
    public String showPage()
    {
        return "deptselect";
    }
}
