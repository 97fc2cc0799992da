package com.jalderia.platform.form;

import com.jalderia.platform.commons.Tools;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.xml.serialize.XmlSerializeContext;
import net.cyan.valmiki.form.xml.serialize.XmlSerializerContainer;

/**
 * 按表单ID加载表单定义并缓存
 */
public class SystemFormLoader
{
    public static final SystemFormLoader INSTANCE = new SystemFormLoader();

    /**
     * Keyed by the form id as a string. Two threads missing the same id may both load it, and the
     * later put wins.
     */
    private final Map<String, WebForm> forms = new ConcurrentHashMap<String, WebForm>();

    private SystemFormLoader()
    {
    }

    /**
     * The form with the given id, read from its stored XML text (as FormInfoMoPage saves it
     * through XmlSerializeContext) and cached; an empty form when it has no text yet, null when
     * there is no such form.
     */
    public WebForm loadForm(String formId) throws Exception
    {
        WebForm form = forms.get(formId);
        if (form == null)
        {
            // An id that is not numeric makes Integer.valueOf throw.
            FormInfo formInfo = Tools.getBean(FormDao.class).get(FormInfo.class, Integer.valueOf(formId));
            // A missing form is not cached, so each later call queries again.
            if (formInfo == null)
                return null;

            char[] xml = formInfo.getForm();
            form = xml == null || xml.length == 0 ? new WebForm() :
                    new XmlSerializeContext(new XmlSerializerContainer()).loadForm(
                            new String(xml).getBytes(StandardCharsets.UTF_8));
            forms.put(formId, form);
        }

        return form;
    }

    /**
     * Drops a cached form after its definition changed.
     */
    public void refresh(String formId)
    {
        // The next loadForm reads the definition again from storage.
        forms.remove(formId);
    }
}
