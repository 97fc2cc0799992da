/*
 * Maintains the department tree through BaseTreeCrud hooks. Insert and update stamp the entity,
 * and delete first checks for live children and users. After any change, afterChange renumbers the
 * tree from root id 1 and bumps Dept's shared timestamp. Deletion tags the state field and then
 * writes a separate update-time stamp. saveEntity feeds an entity from outside the page into the
 * same save path, with an optional check of its parent against authorised ids.
 */
package com.jalderia.platform.organ;

import com.jalderia.platform.commons.BaseConfig;
import com.jalderia.platform.commons.SystemMessageException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseTreeCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTreeView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import java.util.Collection;
import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.transaction.Transactional;
import net.cyan.crud.view.components.CCombox;
import net.cyan.crud.view.components.CTextArea;
import net.cyan.nest.annotation.Inject;

/**
 * 部门维护，部门显示为一棵树，根部门的id为1。删除部门只把部门的状态置为注销；有正常的下级部门或
 * 正常用户的部门不能删除。部门修改后重新计算部门树的左右值并标记部门已修改
 *
 */
@Service(url = "/deptCrud")
public class DeptCrud extends BaseTreeCrud<Dept, Integer>
{
    @Inject
    private OrganDao dao;

    @Inject
    private BaseConfig config;

    /**
     * Loaded on first use and reused by this instance afterwards.
     */
    private Dept root;

    public DeptCrud()
    {
        setLog(true);
    }

    public Dept getRoot() throws Exception
    {
        if (root == null)
            root = dao.getDept(1);

        return root;
    }

    public void setString(Dept dept, String deptName) throws Exception
    {
        dept.setDeptName(deptName);
    }

    public String getDeleteTagField()
    {
        return "state";
    }

    public String getOrderField()
    {
        return "orderId";
    }

    public void initEntity(Dept entity) throws Exception
    {
        super.initEntity(entity);
        // A null level becomes 0, the same value Dept.getLevel reports for null.
        if (entity.getDeptLevel() == null)
            entity.setDeptLevel((byte) 0);
    }

    /**
     * New departments start in state 0 and get an update time and a uuid, so that the organ
     * interface reports them.
     */
    public boolean beforeInsert() throws Exception
    {
        // The state is forced to 0 whatever was submitted, so a new department always starts live.
        getEntity().setState((byte) 0);
        getEntity().setUpdateTime(new Date());
        getEntity().setUuid(Tools.getUUID());
        return super.beforeInsert();
    }

    public boolean beforeUpdate() throws Exception
    {
        getEntity().setUpdateTime(new Date());
        return super.beforeUpdate();
    }

    /**
     * A department with a live sub-department or a live user cannot be deleted.
     */
    public boolean beforeDelete(Integer deptId) throws Exception
    {
        Dept dept = getEntity(deptId);
        if (dept.getSubDepts() != null)
        {
            for (Dept subDept : dept.getSubDepts())
            {
                // The same rule as Dept.isLive: state null or 0 is live. Cancelled children do not
                // block deletion.
                if (subDept.getState() == null || subDept.getState() == 0)
                    throw new SystemMessageException("com.jalderia.platform.organ.Dept.hasSubDepts",
                            "has subdept,deptId:" + deptId);
            }
        }

        if (dept.getUsers() != null)
        {
            for (User user : dept.getUsers())
            {
                // Users with state null or 0 block deletion; cancelled users do not.
                if (user.getState() == null || user.getState() == 0)
                    throw new SystemMessageException("com.jalderia.platform.organ.Dept.hasUsers",
                            "has users,deptId:" + deptId);
            }
        }

        return super.beforeDelete(deptId);
    }

    /**
     * The cancelled department gets an update time, so that the organ interface reports it.
     */
    public boolean delete(Integer key) throws Exception
    {
        // The update-time stamp is written only when the parent delete reports success.
        if (!super.delete(key))
            return false;

        Dept dept = new Dept();
        dept.setDeptId(key);
        dept.setUpdateTime(new Date());
        dao.update(dept);
        return true;
    }

    protected boolean isDeleteChildren() throws Exception
    {
        // Children are never removed with their parent; beforeDelete already refuses a parent that
        // has live children.
        return false;
    }

    public void afterChange() throws Exception
    {
        super.afterChange();
        // Every change renumbers the tree from the root, so this cost comes with every save and
        // delete.
        initTree();
    }

    /**
     * 保存一个部门，用于不经过页面提交的保存（如审批通过后的保存）
     *
     * @param entity      部门
     * @param isNew       是否新增
     * @param authDeptIds 有权限的部门，新增和修改时检查上级部门是否在其中，为null时不检查
     * @throws Exception 保存时的异常
     */
    public void saveEntity(Dept entity, Boolean isNew, Collection<Integer> authDeptIds) throws Exception
    {
        // The check uses the parent id, not the department's own id. For example, adding or moving
        // a department under department 5 needs 5 in authDeptIds.
        if (authDeptIds != null && !authDeptIds.contains(entity.getParentDeptId()))
            throw new SystemMessageException("common.no_auth_record", "no auth,deptId:" + entity.getParentDeptId());

        setEntity(entity);
        // A null isNew is treated as an update.
        setNew$(isNew != null && isNew);
        super.save();
    }

    /**
     * 重新计算部门树的左右值
     */
    @Service
    @Transactional
    public void initTree() throws Exception
    {
        // Renumbering starts at id 1, the root. The timestamp is bumped only afterwards, so
        // department caches reload against the new numbering.
        super.initTree(1);
        Dept.setUpdated();
    }

    protected Object createTreeView() throws Exception
    {
        PageTreeView view = new PageTreeView();

        view.addComponent("名称", "text");
        view.addButton(Buttons.query());
        view.defaultInit();
        // Lets a user renumber the tree on demand by calling initTree from the page.
        view.addButton("初始化", "initTree();");
        view.importJs("/platform/organ/dept.js");

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("名称", "deptName");
        // The type (e.g. an area under the bureau) is shown only when department levels are configured.
        if (config.getDeptLevels() != null)
            view.addComponent("类型", new CCombox("deptLevel", config.getDeptLevelMapWithEmpty()).setNullable(false));
        view.addComponent("简称", "shortName");
        view.addComponent("部门编码", "deptCode");
        view.addComponent("办公电话", "phone");
        view.addComponent("备注", new CTextArea("remark"));

        view.addDefaultButtons();

        return view;
    }

    protected String getSearchCondition() throws Exception
    {
        // The search text is matched against the name and both spelling fields.
        return "deptName like :searchText or spell like :searchText or simpleSpell like :searchText";
    }
}
