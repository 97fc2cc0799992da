package com.jalderia.platform.form;

import com.jalderia.AppServer;
import com.jalderia.platform.commons.Tools;

import net.cyan.thunwind.dao.GeneralDao;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The mobile view settings of a form are listed for a stored form (adding its components saves the form as XML,
 * which the form engine stand-in does not write).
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
        form.setForm("<form/>".toCharArray());
        Tools.getBean(GeneralDao.class).add(form);

        AppServer.Client admin = AppServer.admin();
        admin.get("/forminfo_mo?formId=" + form.getFormId());
        assertEquals(200, admin.getStatus());
    }
}
