package com.jalderia.platform.form;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import net.cyan.valmiki.form.FormPage;
import net.cyan.valmiki.form.WebForm;
import net.cyan.valmiki.form.components.FInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mobile view settings of a form: listed for a stored form, and adding all its input components writes them
 * into the stored form's XML.
 */
public class FormInfoMoPageTest
{
    @Test
    public void mobileSettingsOfAFormAreListed() throws Exception
    {
        AppServer.url("/");
        FormInfo form = new FormInfo();
        form.setFormName("tplat1移动表单");
        form.setDeptId(1);
        // A minimal, empty form XML stored as characters.
        form.setForm("<form/>".toCharArray());
        Tools.getBean(GeneralDao.class).add(form);

        AppServer.Client admin = AppServer.admin();
        admin.get("/forminfo_mo?formId=" + form.getFormId());
        assertEquals(200, admin.getStatus());
    }

    @Test
    public void addAllPutsInputsInTheStoredForm() throws Exception
    {
        AppServer.url("/");
        FormInfo form = new FormInfo();
        form.setFormName("tvalmiki移动表单");
        form.setDeptId(1);
        form.setForm("<form/>".toCharArray());
        GeneralDao dao = Tools.getBean(GeneralDao.class);
        dao.add(form);
        // the form loader leaves reading the stored XML to the engine: the loaded form is given its page here
        WebForm webForm = SystemFormLoader.INSTANCE.loadForm(form.getFormId().toString());
        FormPage page = new FormPage();
        page.setName("正文");
        FInput input = new FInput();
        input.setName("标题");
        page.getComponents().add(input);
        // addAll writes this page as a mopage. Each mobile field name joins the page name and the
        // component name, which gives 正文.标题.
        webForm.getPages().add(page);

        AppServer.Client admin = AppServer.admin();
        admin.post("/forminfo_mo/addAll", "formId", form.getFormId().toString());
        assertEquals(200, admin.getStatus());
        FormInfo stored = (FormInfo) dao.load(FormInfo.class, form.getFormId());
        String xml = new String(stored.getForm());
        assertTrue(xml, xml.contains("<mopage title=\"正文\">") && xml.contains("name=\"正文.标题\""));
        // Writing the XML must leave the form's other columns, such as its name, unchanged.
        assertEquals("tvalmiki移动表单", stored.getFormName());
    }
}
