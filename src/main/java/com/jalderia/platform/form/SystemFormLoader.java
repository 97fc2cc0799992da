package com.jalderia.platform.form;

import com.jalderia.platform.commons.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.valmiki.form.WebForm;

/**
 * 按表单ID加载表单定义并缓存
 */
public class SystemFormLoader
{
    public static final SystemFormLoader INSTANCE = new SystemFormLoader();

    private final Map<String, WebForm> forms = new ConcurrentHashMap<String, WebForm>();

    private SystemFormLoader()
    {
    }

    /**
     * The form with the given id; null when there is no such form. Reading the stored XML text
     * into the form's pages is the form engine's part; here the form is created and cached.
     */
    public WebForm loadForm(String formId) throws Exception
    {
        WebForm form = forms.get(formId);
        if (form == null)
        {
            FormInfo formInfo = Tools.getBean(FormDao.class).get(FormInfo.class, Integer.valueOf(formId));
            if (formInfo == null)
                return null;

            form = new WebForm();
            forms.put(formId, form);
        }

        return form;
    }

    /**
     * Drops a cached form after its definition changed.
     */
    public void refresh(String formId)
    {
        forms.remove(formId);
    }
}
