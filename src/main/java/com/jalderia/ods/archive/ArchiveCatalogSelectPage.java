/*
 * Service page for choosing an archive catalog, reached at /ods/archive/catalog_select. When a
 * flow instance id is supplied, show loads that instance and overwrites deptId, createDeptId and
 * year from it, taking the year from the instance's start time. Otherwise the values set through
 * the setters are used. getCatalogTree builds the tree lazily and copies the three values only
 * once. So show must run before the first getCatalogTree call, or the tree will not see the values
 * taken from the instance.
 */
package com.jalderia.ods.archive;

import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.platform.commons.Tools;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.DateUtils;
import net.cyan.nest.annotation.Inject;

/**
 * 选择案卷目录的页面
 */
@Service
public class ArchiveCatalogSelectPage
{
    @Inject
    private ArchiveCatalogDao dao;

    private Integer year;

    private Integer deptId;

    private Integer catalogId;

    private Integer createDeptId;

    private ArchiveCatalogTree catalogTree;

    private Long instanceId;

    private boolean readOnly;

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public Integer getCreateDeptId()
    {
        return createDeptId;
    }

    public void setCreateDeptId(Integer createDeptId)
    {
        this.createDeptId = createDeptId;
    }

    public Integer getCatalogId()
    {
        return catalogId;
    }

    public void setCatalogId(Integer catalogId)
    {
        this.catalogId = catalogId;
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public ArchiveCatalogTree getCatalogTree() throws Exception
    {
        // The tree is cached after it is first built. Later changes to year or the department ids
        // do not reach it unless setCatalogTree replaces it.
        if(catalogTree==null)
        {
            catalogTree = Tools.getBean(ArchiveCatalogTree.class);
            catalogTree.setDeptId(deptId);
            catalogTree.setYear(year);
            catalogTree.setCreateDeptId(createDeptId);
        }

        return catalogTree;
    }

    public void setCatalogTree(ArchiveCatalogTree catalogTree)
    {
        this.catalogTree = catalogTree;
    }

    @Service(url = "/ods/archive/catalog_select")
    public String show() throws Exception
    {
        // The instance's values take precedence over any year or department ids that were set
        // directly.
        if(instanceId!=null)
        {
            OdFlowInstance flowInstance = dao.load(OdFlowInstance.class, instanceId);
            deptId = flowInstance.getDeptId();
            createDeptId = flowInstance.getCreateDeptId();
            year = DateUtils.getYear(flowInstance.getStartTime());
        }
        
        // The returned name selects the page template to render.
        return "catalog_select";
    }
}
