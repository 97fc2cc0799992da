package com.jalderia.platform.form;

import com.jalderia.platform.attachment.Attachment;
import com.jalderia.platform.attachment.AttachmentDao;
import com.jalderia.platform.commons.Tools;
import com.jalderia.platform.flow.InstanceBody;
import com.jalderia.platform.flow.SystemFlowDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cyan.commons.util.InputFile;
import net.cyan.valmiki.form.ComponentData;
import net.cyan.valmiki.form.FormComponent;
import net.cyan.valmiki.form.FormData;
import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.PageData;
import net.cyan.valmiki.form.SimpleComponentData;
import net.cyan.valmiki.form.components.FFileList;
import net.cyan.valmiki.form.components.FParallelText;
import net.cyan.valmiki.form.components.FileListData;
import net.cyan.valmiki.form.components.ParallelTextData;

/**
 * 表单的公共接口：加载和保存表单内容，列出可以使用的表单
 */
public final class FormApi
{
    /**
     * Only static members, so no instance is made.
     */
    private FormApi()
    {
    }

    /**
     * The DAO is looked up again on every call.
     */
    private static FormDao getDao() throws Exception
    {
        return Tools.getBean(FormDao.class);
    }

    /**
     * The context of a stored form body, with its form and data loaded.
     */
    public static SystemFormContext getFormContext(Long bodyId) throws Exception
    {
        // The form name is empty; the form id is taken from the stored body.
        SystemFormContext formContext = new SystemFormContext("", bodyId);
        loadFormContext(formContext);

        return formContext;
    }

    /**
     * Loads the form and the stored data of the context's body; a context without a body gets the
     * form of its form id and empty data. The data has an entry for each component of the form.
     */
    public static void loadFormContext(SystemFormContext formContext) throws Exception
    {
        InstanceBody body = null;
        if (formContext.getBodyId() != null)
        {
            body = getDao().get(InstanceBody.class, formContext.getBodyId());
            // The body's form id is used only when the context has none, so a form id already on
            // the context wins.
            if (body != null && formContext.getFormId() == null)
                formContext.setFormId(body.getFormId());
        }

        // Without a form id the form stays null and the data gets no pages.
        if (formContext.getFormId() != null)
            formContext.setForm(SystemFormLoader.INSTANCE.loadForm(formContext.getFormId().toString()));

        FormData formData = new FormData();
        formContext.setFormData(formData);
        if (formContext.getForm() != null)
        {
            // a data for each component of the form, so that its values are found by bare name too
            for (FormPage page : formContext.getForm().getPages())
            {
                PageData pageData = new PageData(page.getName());
                for (FormComponent component : page.getComponents())
                {
                    for (FormComponent c : component.getAllComponents())
                    {
                        // File lists and parallel texts need their own data types; every other
                        // component gets simple data.
                        ComponentData data = c instanceof FFileList ? new FileListData() :
                                c instanceof FParallelText ? new ParallelTextData() : new SimpleComponentData();
                        data.setName(c.getName());
                        data.setPage(pageData);
                        pageData.getDatas().add(data);
                    }
                }
                formData.getPages().add(pageData);
            }
        }

        if (body != null && body.getContent() != null)
        {
            // The body content holds one "name<TAB>value" line per value, with the value escaped.
            // Escaped values hold no raw newline, so splitting on newlines is sound.
            for (String line : body.getContent().split("\n"))
            {
                int index = line.indexOf('\t');
                // Lines without a tab, or with an empty name before it, are skipped.
                if (index > 0)
                    formData.setValue(line.substring(0, index), unescape(line.substring(index + 1)));
            }
        }
    }

    /**
     * Stores the context's data in its body; a new body is created (and its id set on the
     * context) when the context has none.
     */
    public static void saveFormBody(SystemFormContext formContext) throws Exception
    {
        StringBuilder content = new StringBuilder();
        FormData formData = formContext.getFormData();
        if (formData != null)
        {
            for (PageData page : formData.getPages())
            {
                for (ComponentData data : page)
                {
                    Object value = data.valueOf();
                    // Uploads are stored first, so the list id is what gets saved. Any other
                    // nested component data is left out.
                    if (value instanceof FileListData)
                        value = saveUploads((FileListData) value);
                    else if (value instanceof ComponentData)
                        value = null;
                    // Null values are not written, so they come back as unset on load.
                    if (value != null)
                    {
                        content.append(data.getFullName()).append('\t').append(escape(value.toString()))
                                .append('\n');
                    }
                }
            }
        }

        // A context may carry a body id that has no stored body yet; the new body then keeps that
        // id.
        InstanceBody body = formContext.getBodyId() == null ? null :
                getDao().get(InstanceBody.class, formContext.getBodyId());
        if (body == null)
        {
            body = new InstanceBody();
            body.setBodyId(formContext.getBodyId() == null ? SystemFlowDao.createId() : formContext.getBodyId());
            body.setFormId(formContext.getFormId());
            // The body's title comes from the form name only when the body is created.
            body.setTitle(formContext.getFormName());
            body.setContent(content.toString());
            getDao().add(body);
            formContext.setBodyId(body.getBodyId());
        }
        else
        {
            // Only the content changes on an existing body; its form id and title stay as they
            // were.
            body.setContent(content.toString());
            getDao().update(body);
        }
    }

    /**
     * Stores the files uploaded to a file list as attachments of the list (a new one when it has none) and gives
     * the list's id.
     */
    private static String saveUploads(FileListData files) throws Exception
    {
        // With no uploads the list id is given back unchanged, and may be null.
        if (files.getUploads() != null && files.getUploads().length > 0)
        {
            List<Attachment> attachments = new ArrayList<Attachment>();
            for (InputFile file : files.getUploads())
            {
                Attachment attachment = new Attachment();
                attachment.setAttachmentName(file.getName());
                attachment.setInputable(file.getInputable());
                attachments.add(attachment);
            }
            String id = files.getFileListId();
            // A null id lets the attachment DAO start a new list. A list id that is not numeric
            // makes Long.valueOf throw.
            files.setFileListId(Tools.getBean(AttachmentDao.class).save(id == null ? null : Long.valueOf(id),
                    attachments).toString());
            // Cleared so that saving again does not store the same files twice.
            files.setUploads(null);
        }

        return files.getFileListId();
    }

    /**
     * The published forms of a form tag that the department may use: its own, those of the
     * authorised departments and the common ones (department 0).
     */
    public static List<FormInfo> getSelectableFormList(Integer deptId, String formTag, Collection<Integer> authDeptIds)
            throws Exception
    {
        // Example: deptId 5 with authorised [7] gives [5, 7, 0]. A null deptId or null authorised
        // list is left out, and department 0 is always included.
        List<Integer> deptIds = new ArrayList<Integer>();
        if (deptId != null)
            deptIds.add(deptId);
        if (authDeptIds != null)
            deptIds.addAll(authDeptIds);
        deptIds.add(0);

        return getDao().oqlQuery("select f from FormInfo f where f.formTag=:1 and f.deptId in :2 and f.published=1 " +
                "order by f.formName", formTag, deptIds);
    }

    private static String escape(String s)
    {
        // Backslashes are doubled first, so the ones added for newlines and tabs are not doubled
        // again. Example: a TAB b becomes a\tb.
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t");
    }

    private static String unescape(String s)
    {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A lone backslash at the end is kept as it is.
            if (c == '\\' && i + 1 < s.length())
            {
                char n = s.charAt(++i);
                // Any other escaped character stands for itself, so \\ gives a single backslash.
                b.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            }
            else
            {
                b.append(c);
            }
        }

        return b.toString();
    }
}
