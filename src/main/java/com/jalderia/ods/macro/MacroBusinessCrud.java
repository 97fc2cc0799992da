/*
 * Serves the CRUD pages for macro flow businesses at /ods/macro/business, scoped to departments. A
 * like-matched name filter narrows the list. The edit dialog's flow, form and component dropdowns
 * are fed by the annotated getters. Flow and form choices come from the current department and the
 * authorised departments under the "macro" category. The list view's layout depends on how many
 * departments the user is authorised for, and the default department is set before the list is
 * shown.
 */
package com.jalderia.ods.macro;

import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.ComplexTableView;
import com.jalderia.platform.commons.crud.DeptOwnedNormalCrud;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.flow.FlowApi;
import com.jalderia.platform.flow.FlowComponents;
import com.jalderia.platform.flow.FlowInfo;
import com.jalderia.platform.flow.FlowType;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.FormInfo;
import com.jalderia.platform.form.FormType;
import com.jalderia.platform.organ.AuthDeptDisplay;

import java.util.List;

import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.KeyValue;
import net.cyan.crud.annotation.Like;
import net.cyan.crud.view.components.CButton;
import net.cyan.nest.annotation.Inject;

/**
 * 宏流程业务
 */
@Service(url = "/ods/macro/business")
public class MacroBusinessCrud extends DeptOwnedNormalCrud<MacroBusiness, Integer>
{
    @Inject
    private List<FormType> formTypes;

    @Inject
    private List<FlowType> flowTypes;

    @Like
    private String businessName;

    public String getBusinessName()
    {
        return businessName;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    /**
     * Bound to entity.flowId, showing flowName and storing ieFlowId; not serialized with the page
     * data.
     */
    @NotSerialized
    @Select(field = "entity.flowId", text = "flowName", value = "ieFlowId")
    public List<FlowInfo> getFlowInfos() throws Exception
    {
        // Yields null when no entity is loaded, so the selectable flow list is only queried while
        // a record is being edited, not for the list page.
        return getEntity() != null ? FlowApi.getSelectableFlowList(getDeptId(), "macro", getAuthDeptIds()) : null;
    }

    @NotSerialized
    @Select(field = "entity.formId", text = "formName", value = "ieFormId")
    public List<FormInfo> getFormInfos() throws Exception
    {
        // Same rule as the flow list: forms in the "macro" category are fetched only when an
        // entity is present.
        return getEntity() != null ? FormApi.getSelectableFormList(getDeptId(), "macro", getAuthDeptIds()) : null;
    }

    @NotSerialized
    @Select(field = "entity.componentType")
    public List<KeyValue<String>> getComponents()
    {
        // The choices for entity.componentType are built by FlowComponents from the
        // MacroFlowComponent extension interface, independent of department.
        return FlowComponents.getComponents(MacroFlowComponent.class);
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();
        // Runs after the parent preparation so the default department is in place before the list
        // is rendered.
        setDefaultDeptId();
    }    

    protected Object createListView() throws Exception
    {
        // A plain paged table is used only when exactly one authorised department exists; a null
        // set, an empty set or, for example, three departments all get a ComplexTableView that
        // shows departments through AuthDeptDisplay on deptId.
        PageTableView view = getAuthDeptIds() != null && getAuthDeptIds().size() == 1 ? new PageTableView() :
                new ComplexTableView(new AuthDeptDisplay(), "deptId");
        view.addComponent("业务名称", "businessName");
        view.addColumn("业务名称", "businessName");
        view.addColumn("流程", "flow.flowName");
        view.addColumn("表单", "form.formName");
        view.addColumn("业务标记", "businessTag");
        // Each row's button calls the script function testFlow with that row's businessId, deptId
        // and businessTag substituted into the template; the business.js script is imported below.
        view.addColumn("测试", new CButton("测试", "testFlow(${businessId},${deptId},'${businessTag}')")).setWidth("60");
        view.defaultInit();
        view.addButton(Buttons.sort());

        view.importJs("/ods/macro/business.js");

        return view;
    }

    protected Object createShowView() throws Exception
    {
        // flowId, formId and componentType are rendered with the option lists supplied by the
        // @Select getters above.
        SimpleDialogView view = new SimpleDialogView();
        view.addComponent("业务名称", "businessName");
        view.addComponent("关联流程", "flowId");
        view.addComponent("关联表单", "formId");
        view.addComponent("关联功能", "componentType");
        view.addComponent("业务标记", "businessTag");
        view.addComponent("业务简称", "simpleName");
        view.addComponent("发起动作", "startAction");
        view.addComponent("导入脚本", "jsFile");
        view.addDefaultButtons();

        return view;
    }
}
