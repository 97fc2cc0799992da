// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.cyan.commons.util.DateUtils;

/**
 * The data of a whole form, page by page. Names are "page.component" or a bare component name,
 * which matches in any page.
 */
public class FormData
{
    private final List<PageData> pages = new ArrayList<PageData>();

    public List<PageData> getPages()
    {
        return pages;
    }

    /**
     * The first data with the given name, or null.
     */
    public ComponentData getData(String name)
    {
        for (PageData page : pages)
        {
            for (ComponentData data : page)
            {
                if (name.equals(data.getFullName()) || name.equals(data.getName()))
                    return data;
            }
        }

        return null;
    }

    /**
     * Every data with the given name (a bare name may match in several pages).
     */
    public List<ComponentData> getDatas(String name)
    {
        List<ComponentData> result = new ArrayList<ComponentData>();
        for (PageData page : pages)
        {
            for (ComponentData data : page)
            {
                if (name.equals(data.getFullName()) || name.equals(data.getName()))
                    result.add(data);
            }
        }

        return result;
    }

    public Object getValue(String name)
    {
        ComponentData data = getData(name);
        return data == null ? null : data.valueOf();
    }

    public String getString(String name)
    {
        Object value = getValue(name);
        return value == null ? null : value.toString();
    }

    /**
     * A component's value as a date; a text value (as a form posts it, e.g. "2024-06-10") is read as one.
     */
    public Date getDate(String name)
    {
        Object value = getValue(name);
        return value instanceof Date ? (Date) value : value == null ? null : DateUtils.toDate(value.toString());
    }

    /**
     * Sets a component's value, converting it to the component's data (text, date, files, ...); a bare name that
     * no component of a form's data has is left out.
     */
    public void setValue(String name, Object value)
    {
        ComponentData data = getData(name);
        if (data == null && !pages.isEmpty() && !pages.get(0).getDatas().isEmpty() && name.indexOf('.') < 0)
            return; // the form has no such component
        if (data == null)
        {
            int index = name.indexOf('.');
            String pageName = index > 0 ? name.substring(0, index) : null;
            PageData page = null;
            for (PageData p : pages)
            {
                if (pageName == null || pageName.equals(p.getName()))
                {
                    page = p;
                    break;
                }
            }
            if (page == null)
            {
                page = new PageData(pageName == null ? "" : pageName);
                pages.add(page);
            }

            data = new SimpleComponentData();
            data.setName(pageName == null ? name : name.substring(index + 1));
            data.setPage(page);
            page.getDatas().add(data);
        }

        if (data instanceof SimpleComponentData)
        {
            ((SimpleComponentData) data).setValue(value);
        }
        else if (data instanceof ArrayComponentData)
        {
            Object[] values;
            if (value == null)
                values = new Object[0];
            else if (value instanceof Object[])
                values = (Object[]) value;
            else if (value instanceof java.util.Collection)
                values = ((java.util.Collection<?>) value).toArray();
            else
                values = new Object[]{value};
            ((ArrayComponentData) data).setValues(values);
        }
        else if (data instanceof net.cyan.valmiki.form.components.FileListData)
        {
            net.cyan.valmiki.form.components.FileListData files =
                    (net.cyan.valmiki.form.components.FileListData) data;
            if (value instanceof java.util.Collection)
            {
                files.setUploads(((java.util.Collection<?>) value).toArray(new net.cyan.commons.util.InputFile[0]));
            }
            else if (value instanceof net.cyan.commons.util.InputFile[])
            {
                files.setUploads((net.cyan.commons.util.InputFile[]) value);
            }
            else
            {
                files.setFileListId(value == null ? null : value.toString());
            }
        }
    }
}
