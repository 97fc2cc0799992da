/*
 * Web CRUD service for reminder groups, each holding a user list, a validity flag and a frequency
 * type, and owned by a department. New groups start valid with weekly frequency. On save, a
 * missing user list or department is filled in. The list page's table type depends on how many
 * departments the user is authorised for.
 */
package com.jalderia.oa.schedule;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.ArrayList;

import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Service;

@Service(url = "/oa/schedule/fill/group")
public class ScFillRemindCrud extends DeptOwnedNormalCrud<ScFillRemind, Integer> {
    @Override
    public void initEntity(ScFillRemind entity) throws Exception {
        super.initEntity(entity);
        entity.setValid(true);
        entity.setType(ScFillRemindType.week);
    }

    @Override
    protected void beforeShowList() throws Exception {
        super.beforeShowList();
        // Picks the default department before the list loads, so the first page is limited to it.
        setDefaultDeptId();
    }

    @Override
    public boolean beforeSave() throws Exception {
        super.beforeSave();
        ScFillRemind entity = (ScFillRemind) getEntity();
        // An empty list rather than null is stored when no users are chosen; the reminder job
        // skips groups with no users either way.
        if (entity.getUsers() == null)
            entity.setUsers(new ArrayList<>(0));

        // A group saved without a department falls back to the current user's bureau.
        if (entity.getDeptId() == null) {
            entity.setDeptId(userOnlineInfo.getBureauId());
        }
        return true;
    }

    @Override
    @Forward(page = "/oa/schedule/schedule_usergroup.ptl")
    public String add(String forward) throws Exception {
        return super.add(forward);
    }

    @Override
    @Forward(page = "/oa/schedule/schedule_usergroup.ptl")
    public String show(Integer key, String forward) throws Exception {
        return super.show(key, forward);
    }

    @Override
    public String getOrderField() {
        // orderId is the field the sort button added to the list reorders.
        return "orderId";
    }

    protected Object createListView() throws Exception {
        // Exactly one authorised department gives a plain paged table. A null set, or any other
        // size, gives a ComplexTableView keyed on deptId through AuthDeptDisplay.
        final PageTableView view = getAuthDeptIds() != null && getAuthDeptIds().size() == 1 ? new PageTableView() : new ComplexTableView(new AuthDeptDisplay(), "deptId");
        view.addComponent("组名", "groupName");
        view.addColumn("提醒频率", "type");
        view.addColumn("组名", "groupName");
        view.addColumn("是否生效", "valid");
        view.defaultInit(false);
        view.addButton(Buttons.sort());
        return view;
    }
}
