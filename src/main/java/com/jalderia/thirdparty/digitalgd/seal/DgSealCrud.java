/*
 * Web CRUD service for department-owned DgSeal records. The list can be filtered by department,
 * seal name and external seal id; records are edited in a dialog, and each row has a test action.
 * The list is ordered by the department's leftValue and then by sealId. The test endpoint
 * delegates the signing to DdSealService.
 */
package com.jalderia.thirdparty.digitalgd.seal;

import com.jalderia.platform.commons.crud.DeptOwnedEditableCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.io.DownloadFile;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.Align;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

@Service(url="/gdseal/seal")
public class DgSealCrud extends DeptOwnedEditableCrud<DgSeal,Integer>
{
    /**
     * Both filter fields are matched with a like comparison against the seal properties of the
     * same name.
     */
    @Like
    private String sealName;

    @Like
    private String gdSealId;

    @Inject
    private DdSealService service;

    public DgSealCrud()
    {
        addOrderBy("dept.leftValue");
        addOrderBy("sealId");
    }

    public String getOrderField()
    {
        return null;
    }

    public String getSealName()
    {
        return sealName;
    }

    public void setSealName(String sealName)
    {
        this.sealName = sealName;
    }

    public String getGdSealId()
    {
        return gdSealId;
    }

    public void setGdSealId(String gdSealId)
    {
        this.gdSealId = gdSealId;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("部门", "deptId");
        view.addComponent("印章名称", "sealName");
        view.addComponent("印章ID", "gdSealId");

        view.addColumn("印章名称", "sealName");
        view.addColumn("部门", "dept.deptName").setWidth("250");
        view.addColumn("印章ID", "gdSealId").setWidth("200").setAlign(Align.center);
        view.addColumn("用户ID", "gdUserId").setWidth("200").setAlign(Align.center);
        // Each row's button passes its sealId to the testSeal script function from the script
        // imported below.
        view.addColumn("测试印章", new CButton("测试印章", "testSeal(${sealId})"));

        view.defaultInit();

        view.importJs("/thirdparty/digitalgd/seal/seal.js");

        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("印章名称", "sealName");
        view.addComponent("所属部门", "deptId");
        view.addComponent("印章ID", "gdSealId");
        view.addComponent("用户ID", "gdUserId");
        view.addComponent("用途", "use");

        view.addDefaultButtons();

        view.importCss("/thirdparty/digitalgd/seal/seal.css");

        return view;
    }

    @Service(url="/gdseal/seal/{sealId}/test")
    public InputFile test(Integer sealId) throws Exception
    {
        InputFile file = service.test(sealId);
        if (file == null)
            return null;

        DownloadFile downloadFile = new DownloadFile(file.getInputable(),file.getName());
        downloadFile.setAttachment(false);
        return downloadFile;
    }
}
