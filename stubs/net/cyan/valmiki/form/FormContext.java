// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.Map;

/**
 * A form being shown or edited: its definition, its data and the role it is used under.
 */
public class FormContext
{
    private String formName;

    private WebForm form;

    private FormData formData;

    private FormRole role;

    public String getFormName()
    {
        return formName;
    }

    public void setFormName(String formName)
    {
        this.formName = formName;
    }

    public WebForm getForm()
    {
        return form;
    }

    public void setForm(WebForm form)
    {
        this.form = form;
    }

    public FormData getFormData()
    {
        return formData;
    }

    public void setFormData(FormData formData)
    {
        this.formData = formData;
    }

    public FormRole getRole()
    {
        return role;
    }

    public void setRole(FormRole role)
    {
        this.role = role;
    }

    public ComponentData getData(String name)
    {
        return formData == null ? null : formData.getData(name);
    }

    public boolean isWritable(String fullName)
    {
        return role != null && role.isWritable(fullName);
    }

    /**
     * The form's values as script variables.
     */
    public Map<String, Object> getContext()
    {
        Map<String, Object> context = new java.util.HashMap<String, Object>();
        if (formData != null)
        {
            for (PageData page : formData.getPages())
            {
                for (ComponentData data : page)
                {
                    Object value = data.valueOf();
                    context.put(data.getFullName(), value);
                    if (!context.containsKey(data.getName()))
                        context.put(data.getName(), value);
                }
            }
        }

        return context;
    }

    /**
     * The form's values as text, for filling document templates.
     */
    public Map<String, Object> getTextContext()
    {
        Map<String, Object> context = getContext();
        for (Map.Entry<String, Object> entry : context.entrySet())
        {
            Object value = entry.getValue();
            if (value instanceof java.util.Date)
                value = new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) value);
            else if (value instanceof Object[])
                value = String.join(",", java.util.Arrays.stream((Object[]) value).map(String::valueOf)
                        .toArray(String[]::new));
            entry.setValue(value == null ? "" : value.toString());
        }

        return context;
    }
}
