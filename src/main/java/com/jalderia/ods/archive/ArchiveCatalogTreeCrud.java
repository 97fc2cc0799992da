/*
 * Department-owned tree CRUD service for archive catalogs, rooted at the shared catalog from
 * ArchiveCatalogDao.getRoot. It provides a tree view with name search and a
 * copy-from-previous-year button, plus a dialog for the name, retention period and drafting
 * departments. Drafting departments travel as a list of ids. afterLoad turns the entity's Dept
 * list into createDeptIds, and beforeSave rebuilds Dept objects from those ids. copyFromPreYear
 * clones the previous year's root catalogs and their subtrees into the current year within one
 * transaction.
 */
package com.jalderia.ods.archive;

import com.jalderia.platform.commons.crud.DeptOwnedTreeCrud;
import com.jalderia.platform.commons.crud.PageTreeView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptTreeModel;

import java.util.ArrayList;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.crud.annotation.NotCondition;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/archive/catalogtree")
public class ArchiveCatalogTreeCrud extends DeptOwnedTreeCrud<ArchiveCatalog, Integer>
{
    @Inject
    private ArchiveCatalogDao dao;

    @Inject
    private ArchiveTimeLimitDao timeLimitDao;

    /**
     * Target year for editing. initEntity copies it into each new entity, and copyFromPreYear
     * unboxes it. It must therefore be set before either runs.
     */
    private Integer year;

    private DeptTreeModel deptTree;

    @NotSerialized
    private List<Integer> createDeptIds;

    @Override
    public ArchiveCatalog getRoot() throws Exception
    {
        return dao.getRoot();
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer year)
    {
        this.year = year;
    }

    /**
     * 案卷目录名称框的文字，即树上搜索的文字
     */
    @NotCondition
    public String getCatalogName()
    {
        return getText();
    }

    public void setCatalogName(String catalogName)
    {
        setText(catalogName);
    }

    public List<Integer> getCreateDeptIds()
    {
        return createDeptIds;
    }

    public void setCreateDeptIds(List<Integer> createDeptIds)
    {
        this.createDeptIds = createDeptIds;
    }

    @Override
    protected String[] getOrderWithFields()
    {
        return new String[]{"year", "deptId"};
    }

    @Override
    protected String getSearchCondition() throws Exception
    {
        return "catalogName like :searchText";
    }

    @Override
    public void initEntity(ArchiveCatalog entity) throws Exception
    {
        super.initEntity(entity);
        entity.setYear(year);
    }

    @Service(method = HttpMethod.post)
    @Transactional
    public int copyFromPreYear() throws Exception
    {
        // The department must be resolved first, because both the lookup and the copies read
        // getDeptId.
        setDefaultDeptId();

        List<ArchiveCatalog> preCatalogs = dao.getRootCatalogs(year - 1, getDeptId());

        int ret = 0;
        for(ArchiveCatalog preCatalog: preCatalogs)
        {
            //上一年存在根目录
            if (ret == 0)
                ret = 1;

            ArchiveCatalog catalog = dao.getRootCatalog(year, getDeptId(), preCatalog.getCatalogName());
            if(catalog==null)
            {
                copyCatalog(preCatalog, 0);
                ret = 2;
            }
        }

        return ret;
    }

    /**
     * Recursively clones a catalog and its descendants, depth first. Each copy gets the current
     * year, the department and a fresh order value. After add, the loop passes the copy's id as
     * the parent of its children, so that id must be set by then. Retention period and drafting
     * departments are not copied.
     */
    public void copyCatalog(ArchiveCatalog preCatalog, Integer parentId) throws Exception
    {
        ArchiveCatalog catalog = new ArchiveCatalog();
        catalog.setYear(year);
        catalog.setDeptId(getDeptId());
        catalog.setCatalogName(preCatalog.getCatalogName());
        catalog.setOrderId(getOrderValue(true));
        catalog.setParentCatalogId(parentId);
        dao.add(catalog);

        for(ArchiveCatalog preChild: preCatalog.getChildren())
            copyCatalog(preChild, catalog.getCatalogId());
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView dialogView = new SimpleDialogView();
        dialogView.addComponent("目录名称", "catalogName");
        dialogView.addComponent("保存期限", "timeLimitId");
        // Binds to this object's createDeptIds list rather than an entity field. beforeSave turns
        // that list into the entity's departments.
        dialogView.addComponent("拟稿科室", "this.createDeptIds");
        dialogView.addDefaultButtons();
        dialogView.importCss("/ods/archive/catalog.css");

        return dialogView;
    }

    @Override
    protected Object createTreeView() throws Exception
    {
        PageTreeView treeView = new PageTreeView();
        treeView.addComponent("案卷目录名称", "catalogName");
        treeView.defaultInit();
        treeView.addButton(new CButton("从上一年复制", "copyFromPreYear()"));
        treeView.importJs("/ods/archive/catalog.js");

        return treeView;
    }

    /**
     * Supplies the options for the retention-period field under both its dialog name and its
     * entity path.
     */
    @NotSerialized
    @Select(field = {"timeLimitId", "entity.timeLimitId"})
    public List<ArchiveTimeLimit> getAllTimeLimits() throws Exception
    {
        return timeLimitDao.getTimeLimits();
    }

    @Select(field = "createDeptIds")
    public DeptTreeModel getDeptTreeModel()
    {
        // Built once, with the owning department as root and checkboxes shown so that several
        // drafting departments can be picked. The cached model keeps that first root even if the
        // department changes later.
        if(deptTree ==null)
        {
            deptTree = new DeptTreeModel();
            deptTree.setRootId(getDeptId());
            deptTree.setShowBox(true);
        }

        return deptTree;
    }

    @Override
    public void afterLoad() throws Exception
    {
        super.afterLoad();

        List<Dept> depts = getEntity().getDepts();
        // When the entity's list is null, createDeptIds keeps whatever value it already had.
        if(depts!=null)
            createDeptIds = CollectionUtils.map(depts, Dept::getDeptId);

    }

    @Override
    public boolean beforeSave() throws Exception
    {
        super.beforeSave();

        // A null id list sets an empty department list. ArchiveCatalogTree treats an empty list as
        // visible to every drafting department. Each rebuilt Dept carries only its id.
        if(createDeptIds!=null)
        {
            List<Dept> depts = new ArrayList<>();
            for(Integer deptId: createDeptIds)
            {
                Dept dept = new Dept();
                dept.setDeptId(deptId);
                depts.add(dept);
            }

            getEntity().setDepts(depts);
        }
        else
            getEntity().setDepts(new ArrayList<Dept>());
        
        // Returns true whatever the base beforeSave returned.
        return true;
    }
}
