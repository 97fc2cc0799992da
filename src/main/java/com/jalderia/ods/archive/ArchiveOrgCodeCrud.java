/*
 * CRUD page for org code entries within a department. Saving upper-cases the code, and the list
 * view changes with how many departments the user may see. The edit dialog fills its two selects
 * from getAllSendNumbers and getDeptTreeModel, both scoped to the current deptId.
 */
package com.jalderia.ods.archive;

import com.jalderia.ods.sendnumber.SendNumber;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.AuthDeptDisplay;
import com.jalderia.platform.organ.DeptTreeModel;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/archive/orgcode")
public class ArchiveOrgCodeCrud extends DeptOwnedEditableCrud<ArchiveOrgCode, Integer>
{
    @Inject
    private ArchiveOrgCodeService service;

    private DeptTreeModel deptTree;

    @Override
    public String getOrderField()
    {
        return null;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        setDefaultDeptId();
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // Normalises the code before the parent save logic runs; for example, ab12 is stored as
        // AB12.
        getEntity().setRogCode(getEntity().getRogCode().toUpperCase());
        return super.beforeSave();
    }


    protected Object createListView() throws Exception
    {
        // Exactly one authorised department gives a plain table. A null list or several
        // departments gives a table with a department selector.
        PageTableView view = getAuthDeptIds() != null && getAuthDeptIds().size() == 1 ? new PageTableView(true) : new ComplexTableView(new AuthDeptDisplay(), "deptId", true);

        view.addColumn("拟搞科室", "createDept.deptName");
        view.addColumn("发文字号", "sendNumber.sendNumberName").setWidth("150");
        view.addColumn("机构代码", "rogCode").setWidth("100");

        view.defaultInit();

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("拟稿科室", "createDeptId");
        view.addComponent("发文字号", "sendNumberId");
        view.addComponent("机构代码", "rogCode");

        view.addDefaultButtons();

        return view;
    }

    @NotSerialized
    @Select(field = {"sendNumberId", "entity.sendNumberId"})
    public List<SendNumber> getAllSendNumbers() throws Exception
    {
        // Supplies options for both the sendNumberId and entity.sendNumberId select bindings,
        // limited to the current department's send numbers.
        return service.getDao().getSendNumbers(getDeptId());
    }

    @NotSerialized
    @Select(field = {"createDeptId", "entity.createDeptId"})
    public DeptTreeModel getDeptTreeModel()
    {
        // Built on the first call and then reused, so its root stays the deptId that was current
        // at that first call.
        if (deptTree == null)
        {
            deptTree = new DeptTreeModel();
            deptTree.setRootId(getDeptId());
        }

        return deptTree;
    }

}
