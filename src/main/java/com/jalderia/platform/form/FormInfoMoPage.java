/*
 * Serves the /forminfo_mo CRUD screen that edits the mobile layout of one stored form: mobile
 * pages, the groups in each page, and the components placed in each group. Every operation works
 * on a single WebForm that getWebForm loads lazily by formId and caches in the instance.
 * Operations change that object in memory, and saveForm then serializes the whole form to UTF-8
 * XML and writes it back through FormDao. Rows are MoComponentInfo views built on the fly from the
 * MoPage/MoGroup/MoComponent tree and keyed by the URL-safe Base64 of the component name, which
 * getEntity, delete0 and sort decode again. The pageName and groupName fields act as list filters
 * and also name the target of group and component sorting, so they must be set before those calls.
 */
package com.jalderia.platform.form;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseNormalCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.cyan.arachne.HttpMethod;
import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.Forwards;
import net.cyan.arachne.annotation.NotSerialized;
import net.cyan.arachne.annotation.Select;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.StringUtils;
import net.cyan.crud.view.FieldCell;
import net.cyan.crud.view.components.CData;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.components.FInput;
import net.cyan.valmiki.form.components.FListComponent;
import net.cyan.valmiki.form.components.FTextArea;
import net.cyan.valmiki.form.components.table.FRepeatTable;
import net.cyan.valmiki.form.components.table.FTable;
import net.cyan.valmiki.form.mo.MoComponent;
import net.cyan.valmiki.form.mo.MoGroup;
import net.cyan.valmiki.form.mo.MoPage;
import net.cyan.valmiki.form.xml.serialize.XmlSerializeContext;
import net.cyan.valmiki.form.xml.serialize.XmlSerializerContainer;

/**
 * Pages and groups are identified only by their titles and components by componentName; nothing
 * here enforces uniqueness, so lookups take the first match.
 */
@Service(url = "/forminfo_mo")
public class FormInfoMoPage extends BaseNormalCrud<MoComponentInfo, String>
{
    @Inject
    private FormDao dao;

    /**
     * Must be set before any method that reaches getWebForm, since the load calls
     * formId.toString().
     */
    private Integer formId;

    /**
     * Cached form; all edits in one request change this object and are persisted only when
     * saveForm runs.
     */
    private WebForm webForm;

    /**
     * Filter for loadList and getGroupNames, and the page whose groups or components getSortList
     * and sort address.
     */
    private String pageName;

    /**
     * Group filter for loadList; when sorting components, null is treated as the empty-titled
     * group.
     */
    private String groupName;

    public FormInfoMoPage()
    {
        setPageNo(-1);
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    public String getPageName()
    {
        return pageName;
    }

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    private WebForm getWebForm() throws Exception
    {
        // Loaded once per instance, so later calls reuse the same object and edits accumulate
        // before saving.
        if (webForm == null)
        {
            webForm = SystemFormLoader.INSTANCE.loadForm(formId.toString());
        }

        return webForm;
    }

    private void saveForm() throws Exception
    {
        // Without a prior load nothing has been changed, so the write is skipped.
        if (webForm != null)
        {
            XmlSerializeContext xmlSerializeContext = new XmlSerializeContext(XML_SERIALIZER_CONTAINER);
            // The whole form is serialized, not just its mobile part, so the stored form text is
            // replaced in full.
            byte[] bytes = xmlSerializeContext.saveForm(webForm, "UTF-8");

            // A new FormInfo carrying only formId and the serialized text is passed to dao.update.
            FormInfo formInfo = new FormInfo();
            formInfo.setFormId(formId);
            formInfo.setForm(new String(bytes, "UTF-8").toCharArray());

            dao.update(formInfo);
        }
    }

    /**
     * Shared serializer configuration used by every saveForm call.
     */
    private static final XmlSerializerContainer XML_SERIALIZER_CONTAINER = new XmlSerializerContainer();

    @Override
    public String getKey(MoComponentInfo entity) throws Exception
    {
        // The key is the URL-safe Base64 of the name's UTF-8 bytes, so any name can be used as a
        // URL id; getEntity, delete0 and sort reverse this encoding.
        return Tools.URL_BASE64.byteArrayToBase64(entity.getComponentName().getBytes("UTF-8"));
    }

    @Override
    public String toString(MoComponentInfo entity) throws Exception
    {
        return entity.getComponentName();
    }

    @Override
    public MoComponentInfo getEntity(String id) throws Exception
    {
        // Reverses getKey to recover the component name, then searches every page and group; the
        // first component with that name wins, and null means not found.
        id = new String(Tools.URL_BASE64.base64ToByteArray(id), "UTF-8");

        WebForm webForm = getWebForm();
        for (MoPage moPage : webForm.getMoPages())
        {
            for (MoGroup group : moPage.getGroups())
            {
                for (MoComponent moComponent : group.getComponents())
                {
                    if (moComponent.getComponentName().equals(id))
                    {
                        // Current page and group titles are copied into the view so the edit
                        // dialog shows where the component sits now.
                        String pageName = moPage.getTitle();
                        String groupName = group.getTitle();

                        MoComponentInfo moComponentInfo = new MoComponentInfo();
                        moComponentInfo.setComponentName(moComponent.getComponentName());
                        moComponentInfo.setPageName(pageName);
                        moComponentInfo.setGroupName(groupName);
                        moComponentInfo.setTitle(moComponent.getTitle());

                        return moComponentInfo;
                    }
                }
            }
        }

        return null;
    }

    @NotSerialized
    @Select(field = "pageName")
    public List<String> getPageNames() throws Exception
    {
        WebForm webForm = getWebForm();

        // Options for the page selector, one per mobile page title in current order.
        return CollectionUtils.map(webForm.getMoPages(), MoPage::getTitle);
    }

    @NotSerialized
    @Select(field = "groupName")
    public List<String> getGroupNames() throws Exception
    {
        WebForm webForm = getWebForm();

        // With no page chosen there is no group list; an unknown page title also yields an empty
        // list.
        if (!StringUtils.isEmpty(pageName))
        {
            MoPage moPage = CollectionUtils.findFirst(webForm.getMoPages(), p -> pageName.equals(p.getTitle()));
            if (moPage != null)
                return CollectionUtils.map(moPage.getGroups(), MoGroup::getTitle);
        }

        return Collections.emptyList();
    }

    @NotSerialized
    @Select(field = "entity.componentName")
    public List<String> getComponentNames() throws Exception
    {
        // Only new entries get candidates; when editing, the name is read-only and null is
        // returned instead of options.
        if (isNew$())
        {
            WebForm webForm = getWebForm();
            List<String> list = new ArrayList<>();

            for (FormPage formPage : webForm.getPages())
            {
                String pageName = formPage.getName();
                for (FormComponent formComponent : formPage.getComponents())
                {
                    // Top-level inputs, text areas, list components and repeat tables are offered
                    // whole; repeat tables are matched before the FTable branch, so they are not
                    // opened. A plain FTable is opened and only its input, text area and list
                    // children are offered. Names are page-qualified, e.g. page "main" with field
                    // "amount" gives "main.amount".
                    if (formComponent instanceof FInput || formComponent instanceof FTextArea ||
                            formComponent instanceof FListComponent || formComponent instanceof FRepeatTable)
                    {
                        String componentName = pageName + "." + formComponent.getName();

                        // Components already placed anywhere in the mobile layout are left out, so
                        // one component is not added twice.
                        if (!exists(componentName))
                            list.add(componentName);
                    }
                    else if (formComponent instanceof FTable)
                    {
                        for (FormComponent c : formComponent.getAllComponents())
                        {
                            String componentName = pageName + "." + c.getName();
                            if (!exists(componentName) && (c instanceof FInput || c instanceof FTextArea ||
                                    c instanceof FListComponent))
                            {
                                list.add(componentName);
                            }
                        }
                    }
                }
            }

            return list;
        }

        return null;
    }

    private boolean exists(String componentName) throws Exception
    {
        // Scans the whole mobile tree on every call, so listing candidates and addAll cost grows
        // with pages times placed components.
        List<MoPage> moPages = getWebForm().getMoPages();
        for (MoPage moPage : moPages)
        {
            for (MoGroup group : moPage.getGroups())
            {
                for (MoComponent moComponent : group.getComponents())
                {
                    if (moComponent.getComponentName().equals(componentName))
                        return true;
                }
            }
        }

        return false;
    }

    @Service(method = HttpMethod.post)
    //将表单中所有尚未添加的可用控件添加到移动端配置中
    public void addAll() throws Exception
    {
        // Uses the same selection rules as getComponentNames, but places each new component in the
        // empty-titled group of a mobile page titled like the form page, with the field name as
        // its title. Because add changes the cached form at once, exists sees earlier additions
        // within this loop. One save at the end writes everything.
        WebForm webForm = getWebForm();
        for (FormPage formPage : webForm.getPages())
        {
            String pageName = formPage.getName();
            for (FormComponent formComponent : formPage.getComponents())
            {
                if (formComponent instanceof FInput || formComponent instanceof FTextArea ||
                        formComponent instanceof FListComponent || formComponent instanceof FRepeatTable)
                {
                    String title = formComponent.getName();
                    String componentName = pageName + "." + title;

                    if (!exists(componentName))
                        add(pageName, "", componentName, title);
                }
                else if (formComponent instanceof FTable)
                {
                    for (FormComponent c : formComponent.getAllComponents())
                    {
                        String title = c.getName();
                        String componentName = pageName + "." + title;
                        if (!exists(componentName) && (c instanceof FInput || c instanceof FTextArea ||
                                c instanceof FListComponent))
                        {
                            add(pageName, "", componentName, title);
                        }
                    }
                }

            }
        }

        saveForm();
    }

    private void add(String pageName, String groupName, String componentName, String title) throws Exception
    {
        WebForm webForm = getWebForm();
        List<MoPage> moPages = webForm.getMoPages();

        // Finds the mobile page by exact title, or appends a new one at the end if none matches.
        MoPage moPage = null;
        for (MoPage p : moPages)
        {
            if (p.getTitle().equals(pageName))
            {
                moPage = p;
                break;
            }
        }

        if (moPage == null)
        {
            moPage = new MoPage();
            moPage.setTitle(pageName);
            webForm.addMoPage(moPage);
        }

        List<MoGroup> groups = moPage.getGroups();
        MoGroup moGroup = null;
        for (MoGroup g : groups)
        {
            if (g.getTitle().equals(groupName))
            {
                moGroup = g;
                break;
            }
        }

        // A group titled "" is how ungrouped components are stored; sort and getSortList map a
        // null groupName to it.
        if (moGroup == null)
        {
            moGroup = new MoGroup();
            moGroup.setTitle(groupName);

            groups.add(moGroup);
        }

        MoComponent moComponent = new MoComponent();
        moComponent.setTitle(title);
        moComponent.setComponentName(componentName);

        // Appended at the end of the group, so new entries appear last until sorted.
        moGroup.getComponents().add(moComponent);
    }

    @Override
    public void update(MoComponentInfo entity) throws Exception
    {
        String componentName = entity.getComponentName();
        String groupName = entity.getGroupName();
        String pageName = entity.getPageName();

        WebForm webForm = getWebForm();
        // groupChange records whether the component must move: staying in place only updates its
        // title, while moving removes it here and re-adds it through insert, which also saves.
        boolean groupChange = false;
        boolean found = false;
        Iterator<MoPage> moPageIterator = webForm.getMoPages().iterator();
        while (moPageIterator.hasNext())
        {
            MoPage moPage = moPageIterator.next();
            Iterator<MoGroup> groupIterator = moPage.getGroups().iterator();
            while (groupIterator.hasNext())
            {
                MoGroup group = groupIterator.next();
                Iterator<MoComponent> componentIterator = group.getComponents().iterator();
                while (componentIterator.hasNext())
                {
                    MoComponent moComponent = componentIterator.next();
                    if (moComponent.getComponentName().equals(componentName))
                    {
                        // Comparing the requested page and group with the current titles decides
                        // between retitling and moving.
                        if (!pageName.equals(moPage.getTitle()) || !groupName.equals(group.getTitle()))
                        {
                            componentIterator.remove();
                            groupChange = true;
                        }
                        else
                        {
                            moComponent.setTitle(entity.getTitle());
                        }

                        found = true;
                        break;
                    }
                }

                if (found)
                {
                    // A group emptied by the move is removed, and likewise an emptied page below,
                    // so no blank containers remain.
                    if (group.getComponents().isEmpty())
                        groupIterator.remove();

                    break;
                }
            }

            if (found)
            {
                if (moPage.getGroups().isEmpty())
                    moPageIterator.remove();

                break;
            }
        }

        // If no component matched, groupChange stays false and the unchanged form is saved.
        if (groupChange)
            insert(entity);
        else
            saveForm();
    }

    @Override
    public void insert(MoComponentInfo entity) throws Exception
    {
        String pageName = entity.getPageName();
        String groupName = entity.getGroupName();

        // add reuses or creates the page and group by title, so inserting under a new page or
        // group name creates it.
        add(pageName, groupName, entity.getComponentName(), entity.getTitle());

        saveForm();
    }

    @Override
    public int deleteAll() throws Exception
    {
        // Counts removals over the keys from getKeys and saves once, only when at least one
        // removal happened.
        int ret = 0;
        for (String id : getKeys())
        {
            if (delete0(id))
                ret++;
        }

        if (ret > 0)
            saveForm();

        return ret;
    }

    @Override
    public boolean delete(String id) throws Exception
    {
        boolean deleted = delete0(id);
        if (deleted)
            saveForm();

        return deleted;
    }

    private boolean delete0(String id) throws Exception
    {
        // Decodes the key and removes the first component with that name. Unlike update, it keeps
        // emptied groups and pages, and it does not save, so callers decide when to persist.
        id = new String(Tools.URL_BASE64.base64ToByteArray(id), "UTF-8");

        WebForm webForm = getWebForm();
        for (MoPage moPage : webForm.getMoPages())
        {
            for (MoGroup group : moPage.getGroups())
            {
                Iterator<MoComponent> componentIterator = group.getComponents().iterator();
                while (componentIterator.hasNext())
                {
                    MoComponent moComponent = componentIterator.next();
                    if (moComponent.getComponentName().equals(id))
                    {
                        componentIterator.remove();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void loadList() throws Exception
    {
        List<MoPage> moPages = getWebForm().getMoPages();
        List<MoComponentInfo> list = new ArrayList<>();

        for (MoPage moPage : moPages)
        {
            String pageName = moPage.getTitle();
            // An empty or null filter matches everything; otherwise titles must match exactly.
            // Each component becomes a MoComponentInfo carrying its page and group titles.
            if (StringUtils.isEmpty(this.pageName) || this.pageName.equals(pageName))
            {
                for (MoGroup group : moPage.getGroups())
                {
                    String groupName = group.getTitle();
                    if (StringUtils.isEmpty(this.groupName) || this.groupName.equals(groupName))
                    {
                        for (MoComponent moComponent : group.getComponents())
                        {
                            MoComponentInfo moComponentInfo = new MoComponentInfo();
                            moComponentInfo.setComponentName(moComponent.getComponentName());
                            moComponentInfo.setPageName(pageName);
                            moComponentInfo.setGroupName(groupName);
                            moComponentInfo.setTitle(moComponent.getTitle());

                            list.add(moComponentInfo);
                        }
                    }
                }
            }
        }

        setList(list);
    }

    /**
     * All three sort types share one sort page; the forward name passed as type selects which list
     * getSortList builds and which level sort reorders.
     */
    @Override
    @Forwards({
            @Forward(name = "page", page = "/platform/commons/sort.ptl"),
            @Forward(name = "group", page = "/platform/commons/sort.ptl"),
            @Forward(name = "component", page = "/platform/commons/sort.ptl")
    })
    //排序
    public String showSortList(String type) throws Exception
    {
        return super.showSortList(type);
    }

    @Override
    protected List<MoComponentInfo> getSortList() throws Exception
    {
        WebForm webForm = getWebForm();
        // Page and group titles are put into componentName so getKey produces keys for them too,
        // and sort decodes those keys back to titles.
        if ("page".equals(getForward()))
        {
            return CollectionUtils.map(webForm.getMoPages(), p -> {
                MoComponentInfo moComponentInfo = new MoComponentInfo();
                moComponentInfo.setComponentName(p.getTitle());
                return moComponentInfo;
            });
        }
        else if ("group".equals(getForward()))
        {
            // Groups are listed only for the selected page; with no page or an unknown page the
            // list is empty.
            if (!StringUtils.isEmpty(pageName))
            {
                MoPage moPage = CollectionUtils.findFirst(webForm.getMoPages(), p -> pageName.equals(p.getTitle()));
                if (moPage != null)
                    return CollectionUtils.map(moPage.getGroups(), p -> {
                        MoComponentInfo moComponentInfo = new MoComponentInfo();
                        moComponentInfo.setComponentName(p.getTitle());
                        return moComponentInfo;
                    });
            }
        }
        else if ("component".equals(getForward()))
        {
            if (!StringUtils.isEmpty(pageName))
            {
                // A null group means the empty-titled group that addAll creates.
                if (groupName == null)
                    groupName = "";

                MoPage moPage = CollectionUtils.findFirst(webForm.getMoPages(), p -> pageName.equals(p.getTitle()));
                if (moPage != null)
                {
                    MoGroup moGroup = CollectionUtils.findFirst(moPage.getGroups(),
                            g -> groupName.equals(g.getTitle()));
                    if (moGroup != null)
                    {
                        return CollectionUtils.map(moGroup.getComponents(), p -> {
                            MoComponentInfo moComponentInfo = new MoComponentInfo();
                            moComponentInfo.setComponentName(p.getComponentName());
                            return moComponentInfo;
                        });
                    }
                }
            }
        }

        return Collections.emptyList();
    }

    @Override
    public void sort(String[] keys) throws Exception
    {
        String forward = getForward();
        WebForm webForm = getWebForm();
        List<MoPage> moPages = webForm.getMoPages();

        if ("page".equals(forward))
        {
            // The list is rebuilt in key order from a copy: pages [A, B, C] with keys for [C, A,
            // B] become [C, A, B]. Entries whose title matches no key are not re-added, and each
            // entry is added once for every key it matches.
            List<MoPage> originalList = new ArrayList<>(moPages);

            moPages.clear();
            for (String key : keys)
            {
                key = new String(Tools.URL_BASE64.base64ToByteArray(key), "UTF-8");
                for (MoPage p : originalList)
                {
                    if (p.getTitle().equals(key))
                        moPages.add(p);
                }
            }

        }
        else if ("group".equals(forward))
        {
            // Same rebuild as for pages, applied to the groups of the page named by pageName.
            MoPage moPage = CollectionUtils.findFirst(moPages, p -> p.getTitle().equals(pageName));
            List<MoGroup> groups = moPage.getGroups();

            List<MoGroup> originalList = new ArrayList<>(groups);
            groups.clear();

            for (String key : keys)
            {
                key = new String(Tools.URL_BASE64.base64ToByteArray(key), "UTF-8");
                for (MoGroup p : originalList)
                {
                    if (p.getTitle().equals(key))
                        groups.add(p);
                }
            }

        }
        else if ("component".equals(forward))
        {
            // Components are taken from the group named by groupName within page pageName, with
            // null meaning ""; matching is by component name, not title.
            if (groupName == null)
                groupName = "";

            MoPage moPage = CollectionUtils.findFirst(moPages, p -> p.getTitle().equals(pageName));
            MoGroup moGroup = CollectionUtils.findFirst(moPage.getGroups(),
                    p -> p.getTitle().equals(groupName));
            List<MoComponent> components = moGroup.getComponents();

            List<MoComponent> originalList = new ArrayList<>(components);
            components.clear();

            for (String key : keys)
            {
                key = new String(Tools.URL_BASE64.base64ToByteArray(key), "UTF-8");
                for (MoComponent p : originalList)
                {
                    if (p.getComponentName().equals(key))
                        components.add(p);
                }
            }
        }

        // The form is saved even when the forward matches none of the three types.
        saveForm();
    }

    @Override
    protected void beforeShowList() throws Exception
    {
        super.beforeShowList();

        List<MoPage> moPages = getWebForm().getMoPages();
        // With exactly one mobile page, the page filter is preselected so the list and group
        // selector start on it.
        if (moPages.size() == 1)
        {
            setPageName(moPages.get(0).getTitle());
        }
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView(true);
        view.setTitle("移动端控件管理");
        // Changing the page calls pageNameChange() from mo.js; the group selector options come
        // from getGroupNames, which depends on pageName.
        view.addComponent("页面", "pageName").setProperty("onchange", "pageNameChange()");
        view.addComponent("分组", "groupName");

        view.addColumn("页面名称", new FieldCell("pageName").setOrderable(false)).setWidth("200");
        view.addColumn("分组名称", new FieldCell("groupName").setOrderable(false)).setWidth("200");

        view.addColumn("控件名称", new FieldCell("componentName").setOrderable(false)).setWidth("250");
        view.addColumn("显示名称", new FieldCell("title").setOrderable(false));

        view.defaultInit();

        // addAll() runs the post service above; the three sort buttons pass page, group and
        // component as the forward type.
        view.addButton("添加全部控件", "addAll()");
        view.addButton(Buttons.sort("page", "页面排序"));
        view.addButton(Buttons.sort("group", "分组排序"));
        view.addButton(Buttons.sort("component", "控件排序"));

        view.importJs("/platform/form/mo.js");

        return view;
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        // New entries pick componentName from getComponentNames through a target list; existing
        // ones keep it read-only because it is the row key.
        if (isNew$())
            ((CData) view.addComponent("控件名称", "componentName").setProperty("type", "targetlist"))
                    .setProperty("onchange", "componentNameChange()");
        else
            view.addComponent("控件名称", "componentName").setProperty("readOnly", "true");

        view.addComponent("显示名称", "title");
        view.addComponent("页面名称", "pageName");
        view.addComponent("分组名称", "groupName");

        view.addDefaultButtons();

        view.importJs("/platform/form/mo.js");

        return view;
    }

}
