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
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }

    /**
     * The form's values as text, for filling document templates.
     */
    public Map<String, Object> getTextContext()
    {
        throw new UnsupportedOperationException("stand-in: runtime not yet written");
    }
}
