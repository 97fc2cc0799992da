/*
 * Supplies option lists for any list field whose name matches a document attribute known to
 * OdFlowDao, taking the options from that attribute's comma-separated enum values.
 */
package com.jalderia.ods.flow;

import com.jalderia.ods.document.DocumentAttribute;

import java.util.Arrays;
import java.util.List;

import net.cyan.commons.util.DataConvert;
import net.cyan.commons.util.Provider;
import net.cyan.commons.util.StringUtils;
import net.cyan.nest.annotation.Inject;
import net.cyan.valmiki.form.FormContext;
import net.cyan.valmiki.form.components.FListComponent;
import net.cyan.valmiki.form.components.list.OptionsProvider;

/**
 * 文档属性的一些默认的字典处理
 *
 */
public class DocumentAttributeOptionsProvider implements OptionsProvider
{
    public final static DocumentAttributeOptionsProvider INSTANCE = new DocumentAttributeOptionsProvider();

    @Inject
    private static Provider<OdFlowDao> daoProvider;

    private DocumentAttributeOptionsProvider()
    {
    }

    public boolean accept(FListComponent component, FormContext context) throws Exception
    {
        String name = component.getName();
        // accept and getOptions each look the attribute up by name again; nothing is cached
        // between the two calls.
        DocumentAttribute documentAttribute = daoProvider.get().getDocumentAttribute(name);
        return documentAttribute != null;
    }

    public List<?> getOptions(FListComponent component, FormContext context) throws Exception
    {
        String name = component.getName();
        DocumentAttribute documentAttribute = daoProvider.get().getDocumentAttribute(name);

        // Assumes accept returned true: for an unknown name documentAttribute is null and this
        // line throws.
        String enumValues = documentAttribute.getEnumValues();

        // The value is split on commas without trimming, so "A,B, C" gives "A", "B" and " C";
        // empty or missing enum values give null.
        if (StringUtils.isNotEmpty(enumValues))
            return Arrays.asList(enumValues.split(","));

        return null;
    }

    public String getText(Object value, FListComponent component, FormContext context) throws Exception
    {
        return DataConvert.getValueString(value);
    }
}
