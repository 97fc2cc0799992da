/*
 * Lets a user pick related materials for a flow instance and attach them to a file-list component
 * of one of its forms. Providers are injected as a map from type key to provider. loadList gathers
 * items from all of them, or from the one chosen type, filters them by name and tags each item
 * with its map key. The selected keys return to saveAttachment as type:id strings, which route
 * each one back to its provider to build an attachment. The resulting files are set as uploads on
 * the named form component and the form body is saved.
 */
package com.jalderia.ods.attachment;

import com.jalderia.ods.flow.OdFlowDao;
import com.jalderia.ods.flow.OdFlowInstance;
import com.jalderia.ods.flow.OdFlowPage;
import com.jalderia.ods.flow.OdFlowService;
import com.jalderia.platform.annotation.UserId;
import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.commons.LoginExpireException;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.flow.FlowPage;
import com.jalderia.platform.form.FormApi;
import com.jalderia.platform.form.SystemFormContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.KeyBaseCrud;
import net.cyan.crud.view.FieldCell;
import net.cyan.nest.annotation.BeanList;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.components.FileListData;

/**
 * 相关材料管理
 */
@Service(url = "/ods/attachment")
public class OdAttachmentPage extends BaseListCrud<OdAttachmentItem> implements KeyBaseCrud<OdAttachmentItem, String>
{
    @BeanList
    private Map<String, OdAttachmentProvider> providers;

    @Inject
    private OdFlowDao flowDao;

    /**
     * 流程实例ID
     */
    private Long instanceId;

    /**
     * 所关联的表单的名称
     */
    private String formName;

    /**
     * 所关联的组件的名称
     */
    private String componentName;

    /**
     * 流程步骤ID
     */
    private Long stepId;

    /**
     * 点确定后，选中的相关材料
     */
    private String[] keys;

    @UserId
    private Integer userId;

    /**
     * 查询条件相关材料的类型，绑定类型下拉框的选项
     */
    private String type;

    /**
     * 查询条件相关材料的名称
     */
    private String attachmentName;

    public OdAttachmentPage()
    {
        setPageSize(-1);
    }

    public Long getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(Long instanceId)
    {
        this.instanceId = instanceId;
    }

    public Long getStepId()
    {
        return stepId;
    }

    public void setStepId(Long stepId)
    {
        this.stepId = stepId;
    }

    public String[] getKeys()
    {
        return keys;
    }

    public void setKeys(String[] keys)
    {
        this.keys = keys;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName)
    {
        this.attachmentName = attachmentName;
    }

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setComponentName(String componentName)
    {
        this.componentName = componentName;
    }

    public Class<String> getKeyType()
    {
        return String.class;
    }

    /**
     * The type prefix lets saveAttachment find the provider again. The id after the first colon
     * may itself contain colons, as print template ids do.
     */
    public String getKey(OdAttachmentItem entity) throws Exception
    {
        return entity.getType() + ":" + entity.getAttachmentId();
    }

    /**
     * 获取相关材料的类型
     *
     * @return 类型列表
     */
    @NotSerialized
    @Select(field = "type")
    public List<KeyValue<String>> getTypes()
    {
        // With no providers injected, the type dropdown gets null rather than an empty list; each
        // option's label comes from OdAttachmentItem.getTypeName.
        if (providers == null)
            return null;

        List<KeyValue<String>> types = new ArrayList<KeyValue<String>>();

        for (String type : providers.keySet())
            types.add(new KeyValue<String>(type, OdAttachmentItem.getTypeName(type)));

        return types;
    }

    @Override
    protected void loadList() throws Exception
    {
        List<OdAttachmentItem> items = new ArrayList<OdAttachmentItem>();
        if (providers != null)
        {
            // An empty type means no filter, so every provider contributes. A type with no
            // matching provider yields an empty list, because loadItems ignores a null provider.
            if (StringUtils.isEmpty(type))
            {
                for (Map.Entry<String, OdAttachmentProvider> entry : providers.entrySet())
                {
                    String type = entry.getKey();
                    OdAttachmentProvider provider = entry.getValue();
                    loadItems(provider, type, items);
                }
            }
            else
            {
                loadItems(providers.get(type), type, items);
            }
        }

        setList(items);
    }

    private void loadItems(OdAttachmentProvider provider, String type, List<OdAttachmentItem> items) throws Exception
    {
        if (provider != null)
        {
            List<OdAttachmentItem> providerItems = provider.getAttachments(instanceId, stepId);
            if (providerItems != null)
            {
                for (OdAttachmentItem item : providerItems)
                {
                    // The name filter is a case-sensitive substring match; an empty filter keeps
                    // every item.
                    if (!StringUtils.isEmpty(attachmentName)
                            && !item.getAttachmentName().contains(attachmentName))
                        continue;

                    // The item's type is overwritten with the map key, whatever the provider set.
                    // getKey then builds a key that saveAttachment can route back to this
                    // provider.
                    item.setType(type);
                    items.add(item);
                }
            }
        }
    }

    @Override
    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.setTitle("相关材料");
        // These two components are the query conditions bound to the type and attachmentName
        // properties. The columns show the name and the type's display name, and neither is
        // sortable.
        view.addComponent("类型", "type");
        view.addComponent("名称", "attachmentName");
        view.addColumn("名称", new FieldCell("attachmentName").setOrderable(false));
        view.addColumn("类型", new FieldCell("typeName").setOrderable(false))
                .setWidth("150");
        view.addButton(Buttons.query());
        view.addButton(Buttons.ok().setIcon(Buttons.getIcon("ok")));
        view.addButton(Buttons.cancel().setIcon(Buttons.getIcon("cancel")));

        view.importJs("/ods/attachment/attachment.js");

        return view;
    }

    @Service(method = HttpMethod.post)
    @ObjectResult
    public void saveAttachment() throws Exception
    {
        // A missing user is reported as an expired login before anything else. No selection, or an
        // instance that cannot be found, ends quietly with nothing saved.
        if (userId == null)
            throw new LoginExpireException();

        if (keys == null)
            return;

        OdFlowInstance odFlowInstance = flowDao.getOdFlowInstance(instanceId);
        if (odFlowInstance == null)
            return;

        // Each attachment is stamped with the instance's department, the current user, and its own
        // selection key as link id.
        Integer deptId = odFlowInstance.getDeptId();

        List<Attachment> attachments = new ArrayList<Attachment>();

        for (String key : keys)
        {
            // The key is split at its first colon: for t:form:7 the type is t and the id form:7,
            // which the provider parses further.
            int index = key.indexOf(":");
            String type = key.substring(0, index);
            String id = key.substring(index + 1);
            OdAttachmentProvider provider = providers.get(type);

            // A provider may return null for an id it cannot resolve; such keys are skipped.
            Attachment attachment = provider.getAttachment(id, instanceId, stepId);
            if (attachment != null)
            {
                attachment.setUserId(userId);
                attachment.setDeptId(deptId);
                attachment.setLinkId(key);

                // Without a file name the display name is reused, and without a tag the tag
                // becomes od.
                if (StringUtils.isEmpty(attachment.getFileName()))
                    attachment.setFileName(attachment.getAttachmentName());

                if (StringUtils.isEmpty(attachment.getTag()))
                    attachment.setTag("od");

                attachments.add(attachment);
            }
        }

        //将选中的材料作为上传文件保存到表单数据中
        int size = attachments.size();
        if (size > 0)
        {
            // A flow page bean is obtained for the instance type and given the step, so its form
            // context matches the step being edited.
            Class<? extends OdFlowPage> c = OdFlowService.getFlowPageClass(odFlowInstance.getType());
            FlowPage flowPage = Tools.getBean(c);
            flowPage.setStepId(stepId);

            SystemFormContext formContext = flowPage.getFormContext(formName);
            ComponentData data = formContext.getFormData().getData(componentName);
            // Only a file-list component can receive the files. For any other component, or a
            // missing one, the built attachments are dropped and nothing is saved.
            if (data instanceof FileListData)
            {
                FileListData fileListData = (FileListData) data;
                // Files keep the order of the selected keys, minus any that were skipped.
                InputFile[] files = new InputFile[size];
                for (int i = 0; i < size; i++)
                    files[i] = attachments.get(i).getInputFile();

                fileListData.setUploads(files);
                FormApi.saveFormBody(formContext);
            }
        }
    }
}
