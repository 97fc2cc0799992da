/*
 * Start context for a manually launched flow: after the inherited form setup it pre-fills the
 * receiving date with the current time and the registrant with the current business user's name.
 */
package com.jalderia.ods.e_oa.service;

import com.jalderia.ods.flow.OdFlowStartContext;
import com.jalderia.platform.form.SystemFormContext;

import java.util.Date;

import net.cyan.valmiki.form.FormData;

/**
 * @description: 手工启动流程上下文对象
 */
public class AppFlowContext extends OdFlowStartContext {

    public static AppFlowContext create() throws Exception {
        return create(AppFlowContext.class);
    }

    @Override
    protected void initForm(SystemFormContext formContext) throws Exception{
        super.initForm(formContext);
        FormData formData = formContext.getFormData();
        formData.setValue("来文日期", new Date());
        formData.setValue("登记人",getBusinessContext().getUserName());
    }
}
