/*
 * Serves department tree maintenance at /area/deptCrud and limits loads, inserts, updates and
 * deletes to the departments the current user may manage. When authDeptIds is null, the tree is
 * rooted at the bureau's department. Otherwise it is rooted at the first department of the
 * authorised tree, and each check walks up parent links until it finds an authorised department.
 * Insert, update and delete also pass the entity to AreaOrganService. A delete is refused while
 * active sub-departments or users remain. The tree view switches between a sort mode, a normal
 * editing mode and an export table.
 */
package com.jalderia.platform.organ.area;

import com.jalderia.platform.annotation.AuthDeptIds;
import com.jalderia.platform.annotation.BureauId;
import com.jalderia.platform.commons.BaseConfig;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseTreeCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTreeTableView;
import com.jalderia.platform.commons.crud.PageTreeView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.Dept;
import com.jalderia.platform.organ.DeptAttributeItem;
import com.jalderia.platform.organ.DeptCrud;
import com.jalderia.platform.organ.DeptInfo;
import com.jalderia.platform.organ.DeptService;
import com.jalderia.platform.organ.OrganDao;
import com.jalderia.platform.organ.SimpleDeptInfo;
import com.jalderia.platform.organ.User;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.crud.exporters.ExportParameters;
import net.cyan.crud.exporters.ExportUtils;
import net.cyan.crud.importers.CrudEntityImportor;
import net.cyan.crud.view.EnumCell;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

@Service(url = "/area/deptCrud")
public class AreaDeptCrud extends BaseTreeCrud<Dept, Integer> {

    @Inject
    private BaseConfig config;

    @Inject
    private List<DeptAttributeItem> attributeItems;

    @Inject
    private AreaOrganService areaOrganService;

    @BureauId
    private Integer bureauId;

    @Inject
    private OrganDao dao;

    @Inject
    private DeptService service;

    @AuthDeptIds
    private Collection<Integer> authDeptIds;

    @Inject
    private UserOnlineInfo userOnlineInfo;

    public AreaDeptCrud() {
        setLog(true);
    }

    /**
     * When true, the tree view shows only the query, up, down and export buttons instead of the
     * editing set; see createTreeView.
     */
    private boolean sort;

    public boolean isSort() {
        return sort;
    }

    public void setSort(boolean sort) {
        this.sort = sort;
    }

    /**
     * Cached on the first getRoot call, so the root is looked up once per instance.
     */
    private Dept root;

    @Override
    public Dept getRoot() throws Exception {
        if (root == null) {
            if (authDeptIds == null) {
                //查找部门
                root = dao.getDept(bureauId);
            } else {
                // Only the first entry of the authorised tree becomes the root; an empty result
                // means the user may see no department, and the call throws.
                List<SimpleDeptInfo> depts = service.getAuthDeptTree(null, null, authDeptIds);
                if (depts.size() == 0) {
                    throw new SystemMessageException("common.no_auth", "no auth");
                }

                root = dao.getDept(depts.get(0).getDeptId());
            }
        }

        return root;
    }

    @Override
    public void setString(Dept dept, String deptName) throws Exception {
        dept.setDeptName(deptName);
    }

    public String getDeleteTagField() {
        return "state";
    }

    @Override
    public String getOrderField() {
        return "orderId";
    }

    @Override
    public void initEntity(Dept entity) throws Exception {
        super.initEntity(entity);
        if (entity.getDeptLevel() == null) {
            entity.setDeptLevel((byte) 0);
        }
    }

    @Override
    public void afterLoad() throws Exception {
        super.afterLoad();

        if (authDeptIds != null) {
            // Rejects opening a department that lies outside the user's authorised subtree.
            checkAuth(getEntity(), getEntity().getDeptId());
        }
    }

    @Override
    public boolean beforeInsert() throws Exception {
        if (authDeptIds != null) {
            // The parent is checked because the new department is placed under it, so the parent
            // must be inside the authorised subtree.
            checkAuth(getEntity().getParentDeptId());
        }

        // New departments always start in state 0, the state the delete checks treat as active,
        // and get a uuid of their own, by which the organisation interface names them.
        getEntity().setState((byte) 0);
        getEntity().setUuid(Tools.getUUID());
        getEntity().setUpdateTime(new Date());
        super.beforeInsert();

        return true;
    }

    @Override
    public boolean beforeUpdate() throws Exception {
        if (authDeptIds != null) {
            checkAuth(getEntity().getParentDeptId());
        }

        getEntity().setUpdateTime(new Date());
        super.beforeUpdate();
        // AreaOrganService receives the entity and the auth set after the update time is set and
        // the base hook has run.
        areaOrganService.beforeUpdateDept(getEntity(), authDeptIds);
        return true;
    }

    @Override
    public void afterInsert() throws Exception {
        super.afterInsert();
        areaOrganService.afterInsertDept(getEntity());
    }

    @Override
    public boolean delete(Integer key) throws Exception {
        // AreaOrganService sees the department as it was loaded before deletion; if that call
        // throws, super.delete is never reached and nothing is deleted.
        areaOrganService.beforeDelDept(getEntity(key), authDeptIds);
        if (!super.delete(key))
            return false;
        // Its update time takes the cancelled department to the organisation interface's next sync.
        Dept dept = new Dept();
        dept.setDeptId(key);
        dept.setUpdateTime(new Date());
        dao.update(dept);
        return true;
    }

    protected InputFile export(String exportFormat, ExportParameters parameters) throws Exception {
        parameters.setModel(this);
        // The data is loaded once, so the same list is both logged against the root and written to
        // the export.
        List<Dept> data = loadExportData(true);
        areaOrganService.exportDeptLog(data, getRoot());

        return ExportUtils.export(data, getExportColumns(), parameters, exportFormat);

    }

    /**
     * An id already in the set passes at once. Any other id loads its department and starts the
     * walk from that department's parent.
     */
    private void checkAuth(Integer deptId) throws Exception {
        if (!authDeptIds.contains(deptId)) {
            checkAuth(service.getDept(deptId).parentDept(), deptId);
        }
    }

    private void checkAuth(DeptInfo dept) throws Exception {
        checkAuth(dept, dept.getDeptId());
    }

    /**
     * Walks up parentDept from dept; deptId is carried only for the error message. For example,
     * with authDeptIds {5} and the chain 9→7→5, ids 9 and 7 miss and 5 passes. A chain that ends
     * without a match reaches null and throws, naming the starting id.
     */
    private void checkAuth(DeptInfo dept, Integer deptId) throws Exception {
        if (dept == null) {
            throw new SystemMessageException("common.no_auth_record", "no auth,deptId:" + deptId);
        }

        if (!authDeptIds.contains(dept.getDeptId())) {
            checkAuth(dept.parentDept(), deptId);
        }
    }

    private void checkDeptForDelete(Dept dept) throws Exception {
        if (authDeptIds != null) {
            checkAuth(dept, dept.getDeptId());
        }


        // A sub-department or user with state null or 0 counts as active and blocks deletion. For
        // example, a department whose only child has state 1 can be deleted, but one with a
        // null-state child cannot.
        for (Dept subDept : dept.getSubDepts()) {
            if (subDept.getState() == null || subDept.getState() == 0) {
                throw new SystemMessageException("com.jalderia.platform.organ.Dept.hasSubDepts",
                        "has subdept,deptId:" + dept.getDeptId());
            }
        }

        List<User> users = dept.getUsers();

        for (User user : users) {
            if (user.getState() == null || user.getState() == 0) {
                throw new SystemMessageException("com.jalderia.platform.organ.Dept.hasUsers",
                        "has users,deptId:" + dept.getDeptId());
            }
        }
    }

    /**
     * 是否支持删除子机构
     */
    protected boolean isDeleteChildren() throws Exception {
        return false;
    }

    @Override
    public boolean beforeDelete(Integer deptId) throws Exception {
        checkDeptForDelete(getEntity(deptId));

        super.beforeDelete(deptId);

        return true;
    }

    @Override
    public boolean beforeDeleteAll() throws Exception {
        // Every selected key is checked before the base hook runs; the first failing department
        // throws and ends the batch.
        for (Integer deptId : getKeys()) {
            checkDeptForDelete(getEntity(deptId));
        }

        super.beforeDeleteAll();

        return true;
    }

    public void afterChange() throws Exception {
        // The whole tree is renumbered (left/right values) and Dept.setUpdated is called after each
        // change so that readers relying on them see the change at once.
        super.afterUpdate();
        Tools.getBean(DeptCrud.class).initTree();
        Dept.setUpdated();
    }

    @NotSerialized
    @Select(field = "entity.deptLevel")
    public Map<String, String> getLevels() throws Exception {

        // The config map is copied into a new HashMap, so removing entries leaves the configured
        // map unchanged. Keys "-1" and "2" are dropped, and "1" is relabelled as subordinate
        // department.
        Map<String, String> map = new HashMap<String, String>(config.getDeptLevelMapWithEmpty());
        map.remove("-1");
        map.remove("2");
        map.put("1", "下属部门");

        return map;
    }

    /**
     * 创建树的视图
     *
     * @return 树的视图
     * @throws Exception 如果出错抛出异常
     */
    protected Object createTreeView() throws Exception
    {
        //如果只是为了导出
        if ("exp".equals(getAction()))
        {
            // The export action gets a tree table with the root row shown and each level rendered
            // through the getLevels labels.
            PageTreeTableView view = new PageTreeTableView();
            view.setRootVisible(true);

            view.addColumn("名称", "deptName");
            view.addColumn("类别", new EnumCell("deptLevel", getLevels()));
            view.addColumn("说明", "remark");

            return view;
        }
        else
        {
            PageTreeView view = new PageTreeView();


            view.addComponent("名称", "text");
            view.addButton(Buttons.query());
            if (sort)
            {

                view.addButton(Buttons.up());
                view.addButton(Buttons.down());
                view.addButton(Buttons.export("xls"));
            }
            else
            {

                // Normal mode takes the default buttons, removes duplicate and adds export.
                // Administrators also get import and a button that calls initTree().
                view.defaultInit();
                removeButton(view, Buttons.duplicate());
                view.addButton(Buttons.export("xls"));
                if (userOnlineInfo.isAdmin()) {
                    view.addButton(Buttons.imp());
                    view.addButton("初始化","initTree();");
                }
            }
            view.importJs("/platform/organ/dept.js");

            return view;
        }
    }

    public void removeButton(PageTreeView view, CButton removeButton) throws Exception {
        if(CollectionUtils.isNotEmpty(view.getButtons())){
            Iterator<Component> it = view.getButtons().iterator();
            while( it.hasNext()){
                CButton button = (CButton)it.next();
                // Buttons are matched by their action string, so every button sharing
                // removeButton's action is removed, not just the first.
                if(removeButton.getAction(this).equals(button.getAction(this))) {
                    it.remove();
                }
            }
        }
    }

    protected Object createShowView() throws Exception {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("名称", "deptName");

        // The type field appears only when department levels are configured.
        if (config.getDeptLevels() != null) {
            view.addComponent("类型", "deptLevel");
        }

        view.addComponent("简称", "shortName");
        view.addComponent("办公电话", "phone");
        view.addComponent("备注", new CTextArea("remark"));

        view.addDefaultButtons();
        return view;
    }

    @Override
    protected ExportParameters getExportParameters() throws Exception {
        return new ExportParameters("部门列表");
    }

    protected String getSearchCondition() throws Exception {
        // The single :searchText parameter is matched against the name and both spelling fields.
        return "deptName like :searchText or spell like :searchText or simpleSpell like :searchText";
    }

    @Service
    @Transactional
    public void initTree() throws Exception {
        // Rebuilds the tree inside one transaction, then marks departments as updated so later
        // readers see the new structure.
        super.initTree(1);
        Dept.setUpdated();
    }


    @Override
    protected void initImportor(CrudEntityImportor<Dept, Integer> importor) throws Exception {
        super.initImportor(importor);
        // Import sheets are read by header: 机构名称 fills deptName and 简称 fills shortName, on top of
        // the base mappings.
        importor.addColumnMap("机构名称","deptName");
        importor.addColumnMap("简称","shortName");
    }
}
