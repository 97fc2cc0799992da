/*
 * Edits the pages held inside one Form3Info's form content. Pages are not rows of their own:
 * Form3Api reads them out of the form info selected by formId. Insert, update, remove and sort
 * change that in-memory list, then updateData serializes the whole page set back into the form
 * info's form field and updates it. Both the form info and the page set are cached on first
 * access, so formId must be set before any page operation.
 */
package com.jalderia.platform.form3;

import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.commons.crud.BaseListCrud;
import com.jalderia.platform.commons.crud.Buttons;
import com.jalderia.platform.commons.crud.PageTableView;
import com.jalderia.platform.commons.crud.SimpleDialogView;
import com.jalderia.platform.commons.crud.SystemCrudUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.cyan.arachne.annotation.Forward;
import net.cyan.arachne.annotation.ObjectResult;
import net.cyan.arachne.annotation.Service;
import net.cyan.commons.util.CollectionUtils;
import net.cyan.commons.util.InputFile;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.commons.util.json.JsonSerializer;
import net.cyan.crud.CrudConfig;
import net.cyan.crud.ListEditableCrud;
import net.cyan.crud.view.RecordDisplayView;
import net.cyan.crud.view.components.CButton;
import net.cyan.crud.view.components.CFile;
import net.cyan.crud.view.components.CHref;
import net.cyan.crud.view.components.Component;
import net.cyan.nest.annotation.Inject;

/**
 * A list CRUD at /form3page whose keys are the pages' string ids.
 */
@Service(url = "/form3page")
public class Form3PageCrud extends BaseListCrud<Form3Page> implements ListEditableCrud<Form3Page, String>
{
    @Inject
    private Form3Dao dao;

    /**
     * Selects which form info's pages are edited. Once the cache is filled, changing it no longer
     * reloads anything.
     */
    private Integer formId;

    private Form3Info form3Info;

    private Form3Pages form3Pages;

    /**
     * Set by add so that save inserts instead of updating.
     */
    private boolean new$;

    /**
     * An optional uploaded form file. When present, save parses it into the page's form.
     */
    private InputFile file;

    public InputFile getFile()
    {
        return file;
    }

    public void setFile(InputFile file)
    {
        this.file = file;
    }

    public Integer getFormId()
    {
        return formId;
    }

    public void setFormId(Integer formId)
    {
        this.formId = formId;
    }

    /**
     * Loads the form info lazily on first use and reuses it afterwards.
     */
    private Form3Info getForm3Info() throws Exception
    {
        if (form3Info == null)
            form3Info = dao.getFormInfo(formId);
        return form3Info;
    }

    private Form3Pages getForm3Pages() throws Exception
    {
        // Parses the page set out of the cached form info once, then reuses it.
        if (form3Pages == null)
            form3Pages = Form3Api.getForm3Pages(getForm3Info());
        return form3Pages;
    }

    public String toString(Form3Page record) throws Exception
    {
        return record.getTitle();
    }

    public Class<String> getKeyType()
    {
        return String.class;
    }

    public String getKey(Form3Page entity) throws Exception
    {
        return entity.getId();
    }

    protected void loadList() throws Exception
    {
        setList(getForm3Pages().getPages());
    }

    public String add(String forward) throws Exception
    {
        // Starts a new, empty page and marks the edit as new.
        new$ = true;
        setEntity(new Form3Page());
        if (forward != null)
            setForward(forward);
        return SystemCrudUtils.editForward(getForward(), this);
    }

    public String show(String key, String forward) throws Exception
    {
        if (forward != null)
            setForward(forward);
        // Looks the page up by id, so an unknown key leaves the entity null.
        setEntity(getEntity(key));
        return SystemCrudUtils.editForward(getForward(), this);
    }

    public boolean isNew$()
    {
        return new$;
    }

    public void setNew$(boolean new$)
    {
        this.new$ = new$;
    }

    public String check() throws Exception
    {
        return null;
    }

    private void updateData() throws Exception
    {
        // Serializes the cached page set as a whole into JSON and stores it in the form info. It
        // reads the form3Pages field directly, so a getForm3Pages call must come first, which
        // every caller does.
        JsonSerializer jsonSerializer = new JsonSerializer();
        jsonSerializer.serialize(form3Pages);

        Form3Info form3Info = getForm3Info();
        form3Info.setForm(jsonSerializer.toString().toCharArray());
        dao.update(form3Info);
    }

    public String save() throws Exception
    {
        if (file != null)
        {
            // Decodes the upload as UTF-8 and parses it into a Form3 for the page.
            String s = new String(file.getInputable().getBytes(), StandardCharsets.UTF_8);

            Form3 form3 = new JsonParser(s).parse(Form3.class);
            getEntity().setForm(form3);
        }

        // The add or show path decides between insert and update, and the page set is written back
        // after either.
        if (new$)
            insert(getEntity());
        else
            update(getEntity());

        updateData();

        return getEntity().getId();
    }

    public void insert(Form3Page page) throws Exception
    {
        // Gives the page a fresh UUID and appends it to the end of the list.
        page.setId(Tools.getUUID());
        getForm3Pages().getPages().add(page);
    }

    public void update(Form3Page page) throws Exception
    {
        List<Form3Page> pages = getForm3Pages().getPages();
        int n = pages.size();
        // Replaces every element whose id matches the page's id, scanning the whole list.
        for (int i = 0; i < n; i++)
        {
            Form3Page p = pages.get(i);
            if (p.getId().equals(page.getId()))
                pages.set(i, page);
        }
    }

    private boolean remove0(String key) throws Exception
    {
        // Returns true when at least one page with the key was removed.
        return getForm3Pages().getPages().removeIf(page -> page.getId().equals(key));
    }

    public boolean remove(String key) throws Exception
    {
        // Removes the page and then writes the page set back.
        boolean b = remove0(key);
        updateData();
        return b;
    }

    public int removeAll(String[] keys) throws Exception
    {
        // Keys passed in replace the stored keys. Each key that removes a page is counted, and the
        // data is written once at the end. For example, keys a, b and x with no page x give a
        // count of 2.
        if (keys != null)
            setKeys(keys);

        int count = 0;

        for (String key : getKeys())
        {
            if (remove0(key))
                count++;
        }

        updateData();

        return count;
    }

    private Form3Page entity;

    public Form3Page getEntity()
    {
        return entity;
    }

    public void setEntity(Form3Page entity)
    {
        this.entity = entity;
    }

    private String[] keys;

    public String[] getKeys()
    {
        return keys;
    }

    public void setKeys(String[] keys)
    {
        this.keys = keys;
    }

    public Form3Page getEntity(String key) throws Exception
    {
        // Delegates to the page set's linear search by id.
        return getForm3Pages().getPage(key);
    }

    public Object load(String key) throws Exception
    {
        Form3Page page = getForm3Pages().getPage(key);

        // Returns the page formatted by the current view when that view can display records,
        // otherwise the raw page.
        Object view = getView();
        if (view instanceof RecordDisplayView)
            return ((RecordDisplayView) view).display(page);
        else
            return page;
    }

    @Service(url = "/form3page.sort")
    @ObjectResult
    public void sort(String[] keys) throws Exception
    {
        if (keys != null)
            setKeys(keys);

        Form3Pages pages = getForm3Pages();
        // Rebuilds the list from getPage results in the given key order, so pages whose ids are
        // not among the keys are not in the new list.
        List<Form3Page> ps = CollectionUtils.map(Arrays.asList(getKeys()), pages::getPage);
        pages.setPages(ps);

        updateData();
    }

    @Forward(page = "/platform/commons/sort.ptl")
    @Service(url = "/form3page.sort")
    public String showSortList(String forward) throws Exception
    {
        if (forward != null)
            setForward(forward);

        // Shares its URL with sort. It loads the current pages and forwards to the common sort
        // page.
        loadList();
        
        return getForward();
    }

    protected Object createView(String action) throws Exception
    {
        // Add, duplicate and show share the dialog view. Load gets the list view only when the
        // request came from showList, and no view otherwise.
        if ("add".equals(action) || "duplicate".equals(action) || "show".equals(action))
            return createShowView();
        else if ("load".equals(action))
        {
            if ("showList".equals(CrudConfig.getContext().getRefererAction()))
                return createListView();
            else
                return null;
        }

        return super.createView(action);
    }

    protected Object createShowView() throws Exception
    {
        SimpleDialogView view = new SimpleDialogView();

        view.addComponent("标题", "title");
        // Bound to this.file so that save receives the upload, with the picker limited to .json
        // and .txt.
        view.addComponent("表单文件", (Component) new CFile("this.file").setFileType("json txt")
                .setProperty("accept", ".json,.txt"));
        view.addButton(Buttons.save());
        view.addButton(Buttons.close());

        return view;
    }

    protected Object createListView() throws Exception
    {
        PageTableView view = new PageTableView();

        view.addColumn("标题", "title");

        // Both buttons call client functions with the row's page id.
        view.addColumn("下载", new CHref("下载").setAction("downPage('${id}')"));
        view.addColumn("设计表单", new CButton("设计表单", "editPage('${id}')"));

        view.addButton(Buttons.add());
        view.addButton(Buttons.delete());
        view.addButton(Buttons.sort());

        view.makeEditable();

        view.importJs("/platform/form3/form3page.js");

        return view;
    }

    @Service(url = "/form3info/{formId}/page/{id}/down")
    public InputFile downPage(Integer formId, String id) throws Exception
    {
        // Sets formId from the URL first, because the page lookup goes through the caches, which
        // are keyed by it.
        this.formId = formId;

        Form3Page page = getEntity(id);

        Form3 form = page.getForm();

        // Serializes the page's Form3 to JSON and returns it as UTF-8 bytes named after the page
        // title.
        String s = new JsonSerializer().serialize(form).toString();

        return new InputFile(s.getBytes(StandardCharsets.UTF_8), page.getTitle() + ".json");
    }
}
