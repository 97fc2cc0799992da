/*
 * Tree model over archive catalogs for one year and department, with an optional filter by
 * drafting department. Root key 0 stands for the system root, which is hidden. The root's children
 * come from the DAO's root-catalog query for year and deptId. Deeper levels come from each
 * catalog's own children list. year and deptId must be set before the root's children load.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.commons.components.EntityPageTreeModel;
import com.jalderia.platform.organ.Dept;

import java.util.List;

import net.cyan.commons.util.CollectionUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 档案目录树
 */
public class ArchiveCatalogTree extends EntityPageTreeModel<ArchiveCatalog>
{
    @Inject
    private ArchiveCatalogDao dao;

    private Integer deptId;
    
    private Integer year;

    private Integer createDeptId;

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public Integer getCreateDeptId()
    {
        return createDeptId;
    }

    public void setCreateDeptId(Integer createDeptId)
    {
        this.createDeptId = createDeptId;
    }

    @Override
    protected Object getRootKey() throws Exception
    {
        return 0;
    }

    public Boolean isRootVisible()
    {
        return false;
    }

    @Override
    protected List<ArchiveCatalog> loadChildren(ArchiveCatalog parent) throws Exception
    {
        List<ArchiveCatalog> catalogs;
        if(parent.getCatalogId()==0)
            catalogs = dao.getRootCatalogs(year, deptId);
        else
            catalogs = parent.getChildren();

        // With createDeptId set, the filter applies at every level. A catalog stays if it lists no
        // departments or lists that department. For example, a catalog with depts [3, 5] is kept
        // for createDeptId 5 and dropped for 7.
        if(createDeptId!=null)
        {
            catalogs = CollectionUtils.filter(catalogs, (ArchiveCatalog catalog)->
            {
                List<Dept> depts = catalog.getDepts();

                if(depts.size()==0)
                    return true;

                return CollectionUtils.any(depts, (Dept dept)->dept.getDeptId().equals(createDeptId));
            });
        }

        return catalogs;
    }
}
