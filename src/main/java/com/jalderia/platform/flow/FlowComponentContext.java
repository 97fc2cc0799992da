/*
 * Gives flow components the current flow and step, the default or a named form context, the
 * business context, the user, request parameters, the page and the title.
 */
package com.jalderia.platform.flow;

import com.jalderia.platform.commons.BusinessContext;
import com.jalderia.platform.form.SystemFormContext;
import com.jalderia.platform.organ.UserInfo;

import net.cyan.valmiki.flow.FlowContext;

/**
 * 流程组件的上下文：当前处理的流程、表单、业务信息和页面
 */
public interface FlowComponentContext
{
    FlowContext getFlowContext() throws Exception;

    /**
     * 默认表单的上下文
     */
    SystemFormContext getFormContext() throws Exception;

    /**
     * 按名称取关联表单的上下文
     */
    SystemFormContext getFormContext(String name) throws Exception;

    BusinessContext getBusinessContext() throws Exception;

    UserInfo getUserInfo() throws Exception;

    Integer getUserId() throws Exception;

    Integer getBusinessDeptId();

    /**
     * The ids of the current flow instance and step, which AbstractFlowExtension's getInstanceId
     * and getStepId return.
     */
    Long getInstanceId();

    Long getStepId();

    Object getParameter(String name) throws Exception;

    Object[] getParameterValues(String name) throws Exception;

    FlowPage getFlowPage() throws Exception;

    String getTitle();

    void setTitle(String title) throws Exception;
}
