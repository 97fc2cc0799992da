/*
 * Lists the per-department file records of area backups and serves each department's zip file. The
 * list can be queried by a partial department name and is sorted by the department's orderId. Each
 * row shows the department's full name and its creation time. A download link appears only when
 * the row has a filePath, and it targets the download endpoint keyed by backup id and department
 * id.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.file.CommonFile;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.OrderType;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.CellDisplayer;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.ConditionComponent;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/bak/areaDept/fileInfo")
public class OdAreaDeptBakFileInfoCrud extends BaseNormalCrud<OdAreaDeptBakFileInfo, Integer>
{
    @Inject
    private OdDeptBakService service;

    @Inject
    private OdAreaDeptBakDao dao;

    private Integer backId;

    /**
     * Partial-match filter on the joined department's deptName column, bound to the "部门名称" query
     * input.
     */
    @Like("dept.deptName")
    private String deptName;

    {
        // Instance initializer, so the ascending sort by department order is registered whenever
        // an instance is constructed.
        addOrderBy("dept.orderId", OrderType.asc);
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(false);

        view.addComponent("部门名称", "deptName");

        // The displayer receives the whole row object, which is cast here to read its department's
        // full name.
        view.addColumn("部门名称", (CellDisplayer) value -> {
            OdAreaDeptBakFileInfo info = (OdAreaDeptBakFileInfo) value;
            return info.getDept().getAllName(1);
        });

        view.addColumn("创建时间", "createTime").setAlign(Align.left);

        // ${backId} and ${deptId} are filled from each row, and the link opens in a new window.
        view.addColumn("下载", new ConditionComponent()
                .add("filePath!=null", new CHref("下载", "/ods/bak/areaDept/${backId}/${deptId}/down").setTarget("_blank")))
                .setWidth("60");

        view.addButton(Buttons.query());

        view.importJs("/ods/bak/areaDeptBak.js");

        return view;
    }

    @Service(url = "/ods/bak/areaDept/{$0}/{$1}/down")
    public InputFile download(Integer bakId, Integer deptId) throws Exception
    {
        // Loaded by the composite key (bakId, deptId). The zip is named backName_deptFullName.zip,
        // and null is returned when the path is empty or the file is absent.
        OdAreaDeptBakFileInfo odAreaDeptBakFileInfo = dao.load(OdAreaDeptBakFileInfo.class, bakId, deptId);
        String filePath = odAreaDeptBakFileInfo.getFilePath();

        if (!StringUtils.isEmpty(filePath))
        {
            CommonFile file = service.getCommonFileService().getFile(filePath);
            if (file != null && file.exists())
                return new InputFile(file.getInputable(), odAreaDeptBakFileInfo.getOdAreaDeptBak().getBackName()
                        + "_" + odAreaDeptBakFileInfo.getDept().getAllName(1) + ".zip");
        }

        return null;
    }


    public Integer getBackId()
    {
        return backId;
    }

    public void setBackId(Integer backId)
    {
        this.backId = backId;
    }

    @Override
    public String getOrderField()
    {
        return null;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public void setDeptName(String deptName)
    {
        this.deptName = deptName;
    }
}
