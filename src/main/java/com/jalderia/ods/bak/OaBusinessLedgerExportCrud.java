/*
 * CRUD service at /oa/businessLedgerExport/crud for ledger export records, listed newest first.
 * Inserts are stamped with the creation time and creator. The generate button sends the selected
 * export ids to createZip, which has the ledger service build an Excel file for each id while
 * reporting progress. Downloads are served only for exports in the user's authorised departments
 * that have a stored file.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.DeptOwnedCrudUtils;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.RequestContext;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.file.CommonFile;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/oa/businessLedgerExport/crud")
public class OaBusinessLedgerExportCrud extends DeptOwnedNormalCrud<OaBusinessLedgerExport, Integer>
{
    @Inject
    private OaBusinessLedgerDao dao;

    @Inject
    private OaBusinessLedgerService service;

    /**
     * Passed to the ledger query to limit the ledger choices by business type code.
     */
    private String[] types;

    /**
     * Bound to the business-name query component in the list.
     */
    private Integer businessId;

    public OaBusinessLedgerExportCrud()
    {
        addOrderBy("createTime", OrderType.desc);
    }

    public String[] getTypes()
    {
        return types;
    }

    public void setTypes(String[] types)
    {
        this.types = types;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();
        // After the parent's preparation, the department filter is given a default value.
        setDefaultDeptId();
    }

    @Override
    public boolean beforeInsert() throws Exception
    {
        OaBusinessLedgerExport oaBusinessLedgerExport = getEntity();
        // Creation time and creator are set on the entity before the parent's insert check runs.
        oaBusinessLedgerExport.setCreateTime(new Date());
        oaBusinessLedgerExport.setCreator(userOnlineInfo.getUserId());
        return super.beforeInsert();
    }

    protected Object createListView() throws Exception
    {
        PageTableView listView = new PageTableView();
        listView.addComponent("业务名称", "businessId");
        listView.addColumn("名称", "exportName");
        listView.addColumn("创建时间", new FieldCell("createTime").setFormat("yyyy-MM-dd HH:mm"));
        listView.addColumn("业务名称", "oaBusinessLedger.business.businessName");
        listView.addColumn("创建人", "createUser.userName").setWidth("100");
        listView.addColumn("开始时间", "startTime");
        listView.addColumn("结束时间", "endTime");
        // The download link appears only when path is not null, and it targets the download
        // service.
        listView.addColumn("下载",
                new ConditionComponent().add("path!=null",
                        new CHref("下载", "/oa/businessLedgerExport/${id}/down").setTarget("_blank"))).setWidth("60");


        listView.addDefaultButtons();
        listView.addButton(Buttons.getButton("生成", "createZip()"));
        listView.importJs("/ods/bak/oaLedgerExport.js");
        return listView;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView showView = new SimpleDialogView();
        showView.addComponent("名称", "exportName", true);
        // The choices for this select come from getBusinessModels.
        showView.addComponent("内部事务类别", "ledgerId");
        showView.addComponent("开始时间", "startTime", true);
        showView.addComponent("结束时间", "endTime", true);
        showView.addDefaultButtons();

        return showView;
    }

    @Service(method = HttpMethod.post)
    public void createZip(Integer[] ids) throws Exception
    {
        // The request's progress info is handed to the service as its listener. The ids are
        // processed in order, so an exception stops the remaining ids.
        OaLedgerProgressInfo progressInfo = (OaLedgerProgressInfo)
                (RequestContext.getContext().getProgressInfo(OaLedgerProgressInfo.class));
        service.setListener(progressInfo);
        for (Integer id : ids)
        {
            service.createExcelFile(id);
        }

    }

    @NotSerialized
    @Select(field = {"ledgerId", "entity.ledgerId"})
    public List<OaBusinessLedger> getBusinessModels() throws Exception
    {
        // With no authorised department set, only the default department's ledgers are offered.
        return dao.getOaBusinessLedgerByDeptId(getAuthDeptIds() == null
                        ? Arrays.asList(DeptOwnedCrudUtils.getDefaultDeptId(this)) : getAuthDeptIds(),
                types);
    }

    @Service(url = "/oa/businessLedgerExport/{$0}/down")
    public InputFile download(Integer id) throws Exception
    {
        OaBusinessLedgerExport export = dao.getOaBusinessLedgerExport(id);
        // Exports outside the user's authorised departments are not served.
        if (getAuthDeptIds() != null && !getAuthDeptIds().contains(export.getDeptId()))
            return null;
        String path = export.getPath();
        // A null or empty path, or a file that is missing from the file service, gives null.
        // Otherwise the file is served as exportName plus ".xls".
        if (!StringUtils.isEmpty(path))
        {
            CommonFile file = service.getCommonFileService().getFile(path);
            if (file != null && file.exists())
            {
                return new InputFile(file.getInputable(), export.getExportName() + ".xls");
            }
        }

        return null;
    }

}
