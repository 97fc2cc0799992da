/*
 * Lists business models of the requested types that no ledger uses yet, so the user can pick one
 * to base a new ledger on. Rows can be filtered by business name with a like match and confirmed
 * with an ok button, whose handling lives in the imported script.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;

/**
 * 台账事务
 */
@Service(url = "/oa/businessModel/crud")
public class OaBusinessModelCrud extends DeptOwnedEditableCrud<BusinessModel, Integer>
{
    @Like
    private String businessName;

    /**
     * Bound into the list condition; only models whose type is in this array are listed.
     */
    private String[] businessTypes;

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    public String[] getBusinessTypes()
    {
        return businessTypes;
    }

    public void setBusinessTypes(String[] businessTypes)
    {
        this.businessTypes = businessTypes;
    }

    @Override
    protected String getComplexCondition() throws Exception
    {
        // The subquery excludes any model already referenced by an OaBusinessLedger, so each
        // business can back at most one ledger through this picker.
        return "type in ?businessTypes and businessId not in (select businessId from OaBusinessLedger)";
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.setTitle("业务流程");

        view.addComponent("业务名称", "businessName");

        view.addColumn("业务名称", "businessName");
        view.addColumn("类型","type");

        view.addButton(Buttons.query());
        view.addButton(Buttons.ok().setIcon(Buttons.getIcon("ok")));

        view.importJs("/ods/bak/oaBusinessSelect.js");

        return view;
    }
}
