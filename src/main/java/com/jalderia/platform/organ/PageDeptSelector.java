/*
 * Builds a paged department picker that shows only departments admitted by the subclass's accept,
 * and collapses sparse branches. getChildren walks the tree recursively. A sub-branch with one
 * match is inlined, a branch with several becomes a CatalogDept folder whose item id has a c
 * prefix, and an accepted department is listed ahead of its entries. getObjs and getObj decode
 * those item ids, getParentObj climbs back to the enclosing folder, and hasDept tells whether a
 * branch holds any accepted department.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.components.PageDivisionSelector;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 部门选择组件
 *
 */
@Service
public abstract class PageDeptSelector extends PageDivisionSelector<SimpleDeptInfo>
{
    /**
     * Folder entry for a collapsed branch. It carries only an id and a name; level is -1 and every
     * other hierarchy accessor returns null.
     */
    public static class CatalogDept implements SimpleDeptInfo
    {
        private static final long serialVersionUID = -3319767724427239610L;
        private Integer deptId;
        private String deptName;

        public CatalogDept(Integer deptId, String deptName)
        {
            this.deptId = deptId;
            this.deptName = deptName;
        }

        public Integer getDeptId()
        {
            return deptId;
        }

        public String getDeptName()
        {
            return deptName;
        }

        public int getLevel()
        {
            return -1;
        }

        public Integer getParentDeptId()
        {
            return null;
        }

        public String getDeptCode()
        {
            return null;
        }

        public String getOrgCode()
        {
            return null;
        }

        public SimpleDeptInfo parentDept()
        {
            return null;
        }

        public SimpleDeptInfo getParentDept(int level)
        {
            return null;
        }

        public List<String> getAllNameList(int level)
        {
            return null;
        }

        public String getAllName(int level)
        {
            return null;
        }

        public List<String> allNameList()
        {
            return null;
        }

        public String allName()
        {
            return null;
        }

        public Integer valueOf()
        {
            return deptId;
        }
    }

    public abstract boolean accept(DeptInfo dept) throws Exception;

    @Inject
    private static Provider<DeptService> serviceProvider;

    private DeptService service;

    /**
     * Resolved on first use and cached for this instance.
     */
    private DeptService getService()
    {
        if (service == null)
            service = serviceProvider.get();

        return service;
    }

    /**
     * A folder gets a c prefix on its id but keeps the bare id as its value. For example,
     * department 42 shown as a folder yields id c42 and value 42.
     */
    public Item toItem(SimpleDeptInfo dept)
    {
        String id = dept.getDeptId().toString();
        String value = id;

        if(dept instanceof CatalogDept)
            id = "c" + id;

        return new Item(id, value, dept.getDeptName());
    }

    /**
     * An empty id starts from the root, and a c-prefixed id opens that folder. A plain department
     * id returns null, so such entries are not expanded.
     */
    protected List<SimpleDeptInfo> getObjs(String parentItemId) throws Exception
    {
        DeptInfo dept;
        if (StringUtils.isEmpty(parentItemId))
            dept = getService().getRoot();
        else
        {
            if (!parentItemId.startsWith("c"))
                return null;

            dept = getService().getDept(Integer.valueOf(parentItemId.substring(1)));
        }

        return getChildren(dept);
    }

    /**
     * Returns null when neither dept nor any descendant is accepted, which lets callers drop empty
     * branches.
     */
    private List<SimpleDeptInfo> getChildren(DeptInfo dept) throws Exception
    {
        List<SimpleDeptInfo> list = null;
        List<SimpleDeptInfo> firstChildList = null;

        for (DeptInfo subDept : dept.subDepts())
        {
            List<SimpleDeptInfo> childDepts = getChildren(subDept);
            if(childDepts != null && childDepts.size() > 0)
            {
                if(list == null)
                    list = new ArrayList<SimpleDeptInfo>();

                // A sub-branch with exactly one match is shown inline rather than as a folder.
                if(childDepts.size() == 1)
                    list.addAll(childDepts);
                else
                {
                    // Keeps the first multi-entry sub-list so it can be shown directly if its
                    // folder ends up alone.
                    if(firstChildList == null)
                        firstChildList = childDepts;

                    list.add(new CatalogDept(subDept.getDeptId(), subDept.getDeptName()));
                }
            }
        }

        // If the only entry is one folder, its contents replace it. For example, a single
        // sub-branch matching A and B first gives [folder], then becomes [A, B].
        if(list != null && list.size() == 1 && firstChildList != null)
            list = firstChildList;

        if(accept(dept))
        {
            if(list == null)
                list = new ArrayList<SimpleDeptInfo>();

            // The department itself goes first, ahead of its inlined descendants and folders.
            list.add(0, dept);
        }

        return list;
    }

    /**
     * Reverses toItem. A c-prefixed id becomes a CatalogDept built from the looked-up department,
     * and any other id returns the department itself.
     */
    protected SimpleDeptInfo getObj(String itemId) throws Exception
    {
        if (StringUtils.isEmpty(itemId))
            return getService().getRoot();
        else if(itemId.startsWith("c"))
        {
            DeptInfo dept = getService().getDept(Integer.valueOf(itemId.substring(1)));
            return new CatalogDept(dept.getDeptId(), dept.getDeptName());
        }else
            return getService().getDept(Integer.valueOf(itemId));
    }

    /**
     * Values carry no c prefix, so they resolve to the department rather than a folder.
     */
    protected SimpleDeptInfo getObjByValue(String value) throws Exception
    {
        return getObj(value);
    }

    /**
     * Department id 1 is the top and has no parent entry. A folder starts the search at its parent
     * department, and a plain department starts at itself. When another sub-branch there holds
     * matches, the loop climbs and returns a folder; otherwise the search recurses upward.
     */
    protected SimpleDeptInfo getParentObj(SimpleDeptInfo dept) throws Exception
    {
        if (dept == null)
            return null;

        if (dept.getDeptId() == 1)
            return null;

        DeptInfo parentDept = getService().getDept(dept.getDeptId());
        if (parentDept.getDeptId() == 1)
            return null;

        if (dept instanceof CatalogDept)
            parentDept = parentDept.parentDept();

        for (DeptInfo subDept : parentDept.subDepts())
        {
            if (!subDept.getDeptId().equals(dept.getDeptId()) && hasDept(subDept))
            {
                //查找父目录
                while (true)
                {
                    // Climbs until an ancestor has another branch with matches, or until
                    // parentDept() returns null at the top. The node reached is returned as the
                    // enclosing folder.
                    DeptInfo paretDept = parentDept.parentDept();
                    if (paretDept == null)
                        break;

                    boolean b = false;
                    for (DeptInfo subDept2 : paretDept.subDepts())
                    {
                        if (!subDept2.getDeptId().equals(parentDept.getDeptId()) && hasDept(subDept2))
                        {
                            b = true;
                            break;
                        }
                    }

                    if (b)
                        break;

                    parentDept = paretDept;
                }

                // Reaching id 1 means no folder encloses the entry.
                if (parentDept.getDeptId() == 1)
                    return null;

                return new CatalogDept(parentDept.getDeptId(), parentDept.getDeptName());
            }
        }

        return getParentObj(parentDept.parentDept());
    }

    /**
     * Depth-first search that stops at the first accepted department.
     */
    protected boolean hasDept(DeptInfo dept) throws Exception
    {
        if(accept(dept))
            return true;

        for (DeptInfo subDept : dept.subDepts())
        {
            if (hasDept(subDept))
                return true;
        }

        return false;
    }
}
