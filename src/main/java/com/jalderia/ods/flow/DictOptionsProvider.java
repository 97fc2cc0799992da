/*
 * Supplies option lists for a fixed set of document-flow dictionary fields, chosen by the list
 * component's name. accept tells the form framework whether a field is handled, and getOptions
 * then loads priority, secrecy or seal values through the injected DictDao and wraps each in a
 * key/value pair. Each of the nine accepted names maps to one of those three lookups.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.dict.DictDao;
import com.jalderia.platform.form.SystemFormContext;

import java.util.ArrayList;
import java.util.List;

import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.KeyValue;
import net.cyan.commons.util.Provider;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.components.FListComponent;
import net.cyan.valmiki.form.components.list.OptionsProvider;

/**
 * 公文流程可能用到的一些系统字典
 */
public class DictOptionsProvider implements OptionsProvider
{
    /**
     * Shared singleton; the constructor is private, so this is the only instance.
     */
    public final static DictOptionsProvider INSTANCE = new DictOptionsProvider();

    /**
     * Static field filled by injection; getOptions dereferences it, so injection must have run
     * before any options are requested.
     */
    @Inject
    private static Provider<DictDao> daoProvider;

    private DictOptionsProvider()
    {
    }

    public boolean accept(FListComponent component, FormContext context) throws Exception
    {
        String name = component.getName();

        return "紧级".equals(name) || "密级".equals(name) || "用章".equals(name) || "紧急".equals(name) ||
                "原文紧级".equals(name) || "原文紧急".equals(name) || "原文密级".equals(name) || "紧急程度".equals(name) ||
                "秘密密级".equals(name);
    }

    public List<?> getOptions(FListComponent component, FormContext context) throws Exception
    {
        String name = component.getName();

        List<KeyValue<String>> result = null;
        List<?> datas = null;

        if ("紧级".equals(name) || "紧急".equals(name) || "原文紧级".equals(name) || "原文紧急".equals(name) ||
                "紧急程度".equals(name))
            datas = daoProvider.get().getPriorityList();
        else if ("密级".equals(name) || "原文密级".equals(name) || "秘密密级".equals(name))
            datas = daoProvider.get().getSecretList();
        else if ("用章".equals(name))
        {
            // Seals depend on the business department, so this branch requires the context to be a
            // SystemFormContext; any other context type raises ClassCastException.
            Integer deptId = ((SystemFormContext) context).getBusinessDeptId();
            datas = daoProvider.get().getSealList(deptId);
        }

        if (datas != null)
        {
            result = new ArrayList<KeyValue<String>>(datas.size());

            for (Object data : datas)
            {
                // The toString of each entry becomes both its key and its value.
                result.add(new KeyValue<String>(data.toString(), data.toString()));
            }
        }

        return result;
    }

    public String getText(Object value, FListComponent component, FormContext context) throws Exception
    {
        return DataConvert.getValueString(value);
    }
}
