/*
 * CRUD service at /oa/businessLedger/crud for department-owned ledger records. The list is shown
 * newest first and filtered by business type and by a like-match on business name. Selected
 * business models are turned into new ledger rows, and a form id can be looked up for an ie form
 * id. The list view's buttons call script functions from the imported oaLedger.js.
 */
package com.jalderia.ods.bak;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.business.BusinessType;
import com.jalderia.platform.commons.NoErrorException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.form.FormDao;
import com.jalderia.platform.login.UserOnlineInfo;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.Service;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/businessLedger/crud")
public class OaBusinessLedgerCrud extends DeptOwnedEditableCrud<OaBusinessLedger, Integer>
{

    /**
     * Supplies the creator id for rows made in saveOaLedgerConfigList.
     */
    @Inject
    private UserOnlineInfo userOnlineInfo;

    @Inject
    private FormDao dao;

    /**
     * Bound into the complex condition as ?type.
     */
    private BusinessType type;
    /**
     * The query value is like-matched against business.businessName.
     */
    @Like("business.businessName")
    private String businessName;


    public OaBusinessLedgerCrud()
    {
        addOrderBy("createTime", OrderType.desc);

    }

    public BusinessType getType()
    {
        return type;
    }

    public void setType(BusinessType type)
    {
        this.type = type;
    }

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    /**
     * Limits listed ledgers to businesses whose type is among the bound type value.
     */
    protected String getComplexCondition() throws Exception
    {
        return "business.type in ?type";
    }


    protected Object createListView() throws Exception
    {
        PageTableView pageTableView;

        // When the authorised departments are null or number more than one, the list uses a
        // ComplexTableView with AuthDeptDisplay on deptId. With exactly one department, it uses a
        // plain page table.
        if (getAuthDeptIds() == null || getAuthDeptIds().size() != 1)
            pageTableView = new ComplexTableView(new AuthDeptDisplay(),
                    "deptId");
        else
            pageTableView = new PageTableView();

        pageTableView.addComponent("业务名称", "businessName");

        pageTableView.addColumn("业务名称", "business.businessName");
        pageTableView.addColumn("业务类型", "business.type");
        pageTableView.addColumn("创建人", "createUser.userName");
        pageTableView.addColumn("创建时间", "createTime");
        // Each row's button passes that row's form id, business id and ledger id into
        // showComponents through ${...} substitution.
        pageTableView.addColumn("控件管理", new CButton("控件管理", "showComponents(${business.formId}," +
                " ${businessId}, ${ledgerId})"));

        pageTableView.addButton(Buttons.getButton("新增", "showBusinessModel()"));
        pageTableView.addButton(Buttons.delete());
        pageTableView.addButton(Buttons.query());

        pageTableView.importJs("/ods/bak/oaLedger.js");

        return pageTableView;


    }

    @Service
    public Integer getFormIdByIeFormId(Integer ieFormId) throws Exception
    {
        // Returns whatever FormDao.getLastFormId gives for the ie form id.
        return dao.getLastFormId(ieFormId);
    }


    /**
     * The ids are business ids. One new ledger row is saved for each BusinessModel found, copying
     * its business and department and stamping the current user and the current time.
     */
    @Service
    public void saveOaLedgerConfigList(String[] ids) throws Exception
    {
        List<BusinessModel> businessModels = getCrudService().oqlQuery("select b from BusinessModel b where b" +
                ".businessId in :1", new Object[]{ids, BusinessModel.class});

        businessModels.stream().forEach(t ->
        {
            try
            {
                OaBusinessLedger oaBusinessLedger = new OaBusinessLedger();
                oaBusinessLedger.setBusinessId(t.getBusinessId());
                oaBusinessLedger.setDeptId(t.getDeptId());
                oaBusinessLedger.setCreator(userOnlineInfo.getUserId());
                oaBusinessLedger.setCreateTime(new Date());
                getCrudService().save(oaBusinessLedger);
            }
            catch (Exception e)
            {
                // The first failure is logged and rethrown as NoErrorException ("save failed"),
                // which ends the loop for the remaining models.
                Tools.log(e);
                throw new NoErrorException("保存失败");
            }
        });
    }
}
