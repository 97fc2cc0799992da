/*
 * Lets a user pick which fields of a form become columns of a business ledger, and then stores
 * those choices as ledger items. add walks every page and component of the form loaded from formId
 * and marks each field as checked if an item already exists for it under ledgerId. The result goes
 * into oaBusinessComponentList and selectedOaBusinessComponentMap for the component page to show.
 * When the edited map comes back, afterSave turns each entry into a save or a delete. Both steps
 * share the same "page name_component name" key format, so the two must stay in step.
 */
package com.jalderia.ods.bak;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.form.FormDao;
import com.jalderia.platform.form.SystemFormLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Service;
import net.cyan.crud.annotation.Like;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.components.FFileList;
import net.cyan.valmiki.form.components.FLabel;
import net.cyan.valmiki.form.components.FLine;
import net.cyan.valmiki.form.components.FParallelText;

/**
 * 业务台账明细 Crud
 */
@Service(url = "/oa/businessLedgerItem/crud")
public class OaBusinessLedgerItemCrud extends BaseNormalCrud<OaBusinessLedgerItem, Integer>
{
    /**
     * Reads and writes ledger items; both add and afterSave scope every query by ledgerId.
     */
    @Inject
    private OaBusinessLedgerDao dao;

    @Inject
    private FormDao formDao;

    /** 表单名称 */
    @Like
    private String formName;

    /** 字段名称 */
    @Like
    private String fieldName;

    /**
     * Never read by this class; it is only exposed through its getter and setter.
     */
    private String testName = "true";

    /** 表单id */
    private Integer formId;

    /** 事务id */
    private Integer businessId;

    /** 台账id */
    private Integer ledgerId;

    /** 组件列表*/
    private List<OaBusinessComponent> oaBusinessComponentList;

    /** 已选择的 以表单名称_控件名称为key的组件map */
    private Map<String, Boolean> selectedOaBusinessComponentMap;

    /**
     * Cached for the lifetime of this crud instance, so the form is loaded at most once per
     * request object.
     */
    private WebForm webForm;

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getTestName()
    {
        return testName;
    }

    public void setTestName(String testName)
    {
        this.testName = testName;
    }

    public Integer getFormId() throws Exception
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public Integer getBusinessId()
    {
        return businessId;
    }

    public void setBusinessId(Integer businessId)
    {
        this.businessId = businessId;
    }

    public Integer getLedgerId()
    {
        return ledgerId;
    }

    public void setLedgerId(Integer ledgerId)
    {
        this.ledgerId = ledgerId;
    }

    public List<OaBusinessComponent> getOaBusinessComponentList()
    {
        if (oaBusinessComponentList == null)
        {
            oaBusinessComponentList = new ArrayList<>();
        }
        return oaBusinessComponentList;
    }

    public void setOaBusinessComponentList(List<OaBusinessComponent> oaBusinessComponentList)
    {
        this.oaBusinessComponentList = oaBusinessComponentList;
    }

    public Map<String, Boolean> getSelectedOaBusinessComponentMap()
    {
        if (selectedOaBusinessComponentMap == null)
        {
            selectedOaBusinessComponentMap = new HashMap<>();
        }
        return selectedOaBusinessComponentMap;
    }

    public void setSelectedOaBusinessComponentMap(Map<String, Boolean> selectedOaBusinessComponentMap)
    {
        this.selectedOaBusinessComponentMap = selectedOaBusinessComponentMap;
    }

    // 排除该属性，不序列化到前台
    @NotSerialized
    public WebForm getWebForm() throws Exception
    {
        if (webForm == null)
        {
            // formId must be set before the first call; the loader takes it as a string id.
            webForm = SystemFormLoader.INSTANCE.loadForm(formId.toString());
        }
        return webForm;
    }

    @Forward(page = "/ods/bak/component.ptl")
    @Override
    public String add(String forward) throws Exception
    {
        // 键为表单名称 + "_" + 控件名 值为保存的实体
        Map<String, OaBusinessLedgerItem> itemMap = Optional.ofNullable(dao.getOaBusinessLedgerItemById(ledgerId))
                .filter(list -> !list.isEmpty()).map(list -> list.stream().collect(Collectors
                        .toMap(item -> item.getFormName() + "_" + item.getFieldName(), item -> item)))
                .orElse(null);

        // One OaBusinessComponent is built per page, even when every component on the page is
        // filtered out and its name list stays empty.
        for (FormPage formPage : getWebForm().getPages())
        {
            OaBusinessComponent oaBusinessComponent = new OaBusinessComponent();
            oaBusinessComponent.setPage(formPage.getName());
            List<String> componentNameList = new ArrayList<>();

            for (FormComponent formComponent : formPage.getComponents())
            {
                // A top-level label is skipped without expanding it. Other top-level components
                // are flattened through getAllComponents, so fields nested in containers are still
                // listed.
                if (formComponent instanceof FLabel)
                {
                    continue;
                }
                for (FormComponent component : formComponent.getAllComponents())
                {
                    // Display-only and file components are skipped, and so is any component whose
                    // name contains "Table", so none of them can become ledger columns.
                    if (component instanceof FLabel || component instanceof FLine || component instanceof  FFileList
                            || component instanceof  FParallelText || component.getName().indexOf("Table") >= 0)
                    {
                        continue;
                    }

                    // itemMap may be null when the ledger has no items yet; addComponent then
                    // marks every component unchecked.
                    addComponent(formPage, component, itemMap, componentNameList);
                }
            }

            oaBusinessComponent.setComponentNameList(componentNameList);
            getOaBusinessComponentList().add(oaBusinessComponent);
        }

        // The lists are filled before the base add runs, so the forwarded page can read them.
        return super.add(forward);
    }

    @Override
    public void afterSave() throws Exception
    {
        // The base save runs first; the ledger items below are written afterwards.
        super.afterSave();

        // TODO: 待验证操作前还是操作后执行该方法
        selectedOaBusinessComponentMap.entrySet().stream().forEach(entry -> {
            try
            {
                // Split at the first "_" only, so a field name may contain "_" but a form name
                // may not.
                String[] array = entry.getKey().split("_", 2);
                String formName = array[0];
                String fieldName = array[1];

                // An unchecked entry removes any stored item for that form and field. If none
                // exists, the delete call is made anyway.
                if (!entry.getValue())
                {
                    dao.deleteOaBusinessLedgerItemByBusinessId(ledgerId, formName, fieldName);
                }
                else
                {
                    // Reuses the stored item so a re-checked field is updated rather than
                    // duplicated. Otherwise a new item is created.
                    OaBusinessLedgerItem item = dao.getOaBusinessLedgerItemByBusinessId(ledgerId, formName, fieldName);

                    if (item == null)
                    {
                        item = new OaBusinessLedgerItem();
                    }

                    item.setLedgerId(ledgerId);
                    item.setFormName(formName);
                    item.setFieldName(fieldName);

                    dao.save(item);
                }
            }
            catch (Exception e)
            {
                // Wrapping the exception stops the forEach at the first failing entry. Entries
                // handled before it have already been saved or deleted.
                Tools.log(e);
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addComponent("表单名称", "formName");
        view.addComponent("控件名称", "fieldName");

        view.addColumn("表单名称", "formName");
        view.addColumn("控件名称", "fieldName");

        view.addButton(Buttons.query());
        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());

        // The list page's extra client behaviour comes from this script.
        view.importJs("/ods/bak/oaLedgerItem.js");

        return view;
    }

    public void addComponent(FormPage formPage, FormComponent formComponent, Map<String, OaBusinessLedgerItem> itemMap, List<String> componentNameList) throws Exception
    {
        // The key uses the page name as the form-name part. For example, page "main" and component
        // "title" give "main_title", which matches an item whose formName is "main" and whose
        // fieldName is "title".
        String key = formPage.getName() + "_" + formComponent.getName();

        // 选中状态 默认未选中
        Boolean value = false;

        if (itemMap != null && itemMap.get(key) != null)
        {
            value = true;
        }

        // Every listed component gets an entry, so afterSave sees an explicit false for unchecked
        // ones and can delete their items.
        getSelectedOaBusinessComponentMap().put(key, value);
        componentNameList.add(formComponent.getName());
    }

}
