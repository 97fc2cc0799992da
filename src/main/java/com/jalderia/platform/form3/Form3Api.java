/*
 * Static entry point for form3 data: it turns a stored form's character data into Form3Pages and
 * marks forms as used through the injected DAO.
 */
package com.jalderia.platform.form3;

import java.util.ArrayList;

import net.cyan.commons.util.Provider;
import net.cyan.commons.util.json.JsonParser;
import net.cyan.nest.annotation.Inject;

public final class Form3Api
{
    /**
     * Resolved on every getDao call; it must be injected before any static method here runs.
     */
    @Inject
    private static Provider<Form3Dao> daoProvider;

    private Form3Api()
    {
    }

    public static Form3Dao getDao()
    {
        return daoProvider.get();
    }

    public static Form3Pages getForm3Pages(Form3Info form3Info) throws Exception
    {
        char[] form = form3Info.getForm();

        Form3Pages form3Pages = null;

        if (form != null && form.length > 0)
        {
            String json = new String(form);
            form3Pages = (Form3Pages) new JsonParser(json).parse(Form3Pages.class);
        }

        // Missing or empty form text, or JSON that parses to null, yields a fresh Form3Pages, and
        // a null page list becomes an empty one.
        if (form3Pages == null)
            form3Pages = new Form3Pages();

        if (form3Pages.getPages() == null)
            form3Pages.setPages(new ArrayList<>());

        return form3Pages;
    }

    protected static void setFormUsed(Integer formId, Form3Dao dao) throws Exception
    {
        dao.setFormUsed(formId);
    }

    public static void setFormUsed(Integer formId) throws Exception
    {
        setFormUsed(formId, getDao());
    }
}
