/*
 * Serves a list and edit page for print templates, each tied to a department, a business model, a
 * linked form, a business type and a flag for fetching the e-signature template. The list filters
 * by department and business-model name, and each row links to the download service. In the dialog
 * the department is picked first; getBusinessModelList then offers that department's business
 * models. An uploaded file is copied into the entity in beforeSave, and down returns the stored
 * bytes under the stored name.
 */
package com.jalderia.ods.e_oa.crud;

import com.jalderia.ods.business.BusinessModel;
import com.jalderia.ods.e_oa.dao.EOADao;
import com.jalderia.ods.e_oa.entity.Template;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.organ.AuthDeptTreeModel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CData;
import net.cyan.crud.view.components.CFile;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.CRadioGroup;
import net.cyan.nest.annotation.Inject;

@Service(url = "/ods/eoa/templateCrud")
public class TemplateCrud extends BaseNormalCrud<Template, Integer>
{
    /**
     * The DAO is used only to load a department's business models.
     */
    @Inject
    private EOADao templateDao;

    /**
     * getDeptTrees builds this tree lazily and reuses it for both department selectors.
     */
    private AuthDeptTreeModel deptTree;

    private Integer deptId;

    @Like("businessModel.businessName")
    private String businessName;

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    public Integer getDeptId()
    {
        return deptId;
    }

    public void setDeptId(Integer deptId)
    {
        this.deptId = deptId;
    }

    public AuthDeptTreeModel getDeptTree()
    {
        return deptTree;
    }

    public void setDeptTree(AuthDeptTreeModel deptTree)
    {
        this.deptTree = deptTree;
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("部门", "deptId");
        view.addComponent("业务建模", "businessName");

        view.addColumn("部门", "dept.deptName");
        view.addColumn("业务建模", "businessModel.businessName");
        view.addColumn("关联表单", "formType");
        view.addColumn("业务类型", "type");
        view.addColumn("表单名称", "formName");
        view.addColumn("是否获取电子签模板","templateFlag");
        // Each row fills ${templateId} into the link served by down below.
        view.addColumn("下载",new CHref("下载","/template/down/${templateId}"));
        view.defaultInit(false);

        view.importJs("/ods/e_oa/template.js");

        return view;
    }

    @Override
    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        ((CData) (view.addComponent("部门", "deptId", true)).setProperty("onchange", "deptChange(this)"))
                .setProperty("text", "${dept.deptName}");
        view.addComponent("业务建模", "businessId", true);
        view.addComponent("关联表单", "formType", true);
        view.addComponent("业务类型", "type", true);
        view.addComponent("表单名称", "formName");
        view.addComponent("打印模板", new CFile("this.template"));
        // The flag is stored as the string "1" for yes or "0" for no, and the field is required.
        view.addComponent("是否获取电子签模板", new CRadioGroup("templateFlag",new Object[]{new KeyValue("1","是"),new KeyValue("0","否")}), true);

        view.addDefaultButtons();

        view.importJs("/ods/e_oa/js/template.js");

        return view;
    }

    private InputFile template;

    public InputFile getTemplate()
    {
        return template;
    }

    public void setTemplate(InputFile template)
    {
        this.template = template;
    }

    @Override
    public boolean beforeSave() throws Exception
    {
        // Only when a file was uploaded are the template bytes, file name and lastTime replaced.
        // An edit without a file keeps the stored ones.
        if (template != null)
        {
            getEntity().setTemplateName(template.getName());
            getEntity().setTemplate(template.getInputable().getInputStream());
            getEntity().setLastTime(new Date());
        }

        // Setting the fields before the base check means the saved entity includes the upload.
        return super.beforeSave();
    }

    @NotSerialized
    @Select(field = "entity.businessId")
    public List<BusinessModel> getBusinessModelList() throws Exception
    {
        // Without a department on the entity, the selector gets an empty list.
        if(getEntity().getDeptId()!=null){
            List<BusinessModel> businessModelList=templateDao.getBusinessDaoByDeptId(getEntity().getDeptId());
            // When the department has no business models, a single placeholder row named
            // "--------" with no id is added so the select still renders an option. This changes
            // the list the DAO returned.
            if(businessModelList.size()==0){
                BusinessModel businessModel=new BusinessModel();
                businessModel.setBusinessName("--------");
                businessModelList.add(businessModel);
            }
            return businessModelList;
        }
        return Collections.emptyList();
    }

    /**
     * The same tree backs the list filter deptId and the dialog field entity.deptId.
     */
    @Select(field = {"deptId", "entity.deptId"})
    public AuthDeptTreeModel getDeptTrees()
    {
        if (deptTree == null)
        {
            deptTree = new AuthDeptTreeModel();
        }
        return deptTree;
    }

    @Service(url = "/template/down/{$0}")
    public InputFile down(Integer templateId) throws Exception
    {
        // The template is loaded by its key, and its stored content and name become the download.
        Template template = getEntity(templateId);

        return new InputFile(template.getTemplate(), template.getTemplateName());
    }
}
