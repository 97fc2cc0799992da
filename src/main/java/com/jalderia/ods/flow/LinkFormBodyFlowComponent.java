package com.jalderia.ods.flow;

import java.util.List;

/**
 * 在流程页面中关联显示其他表单内容的组件
 */
public interface LinkFormBodyFlowComponent extends OdFlowComponent
{
    /**
     * 关联显示的表单内容，没有时返回null
     */
    List<FormBodyItem> getFormBodyItems(OdFlowContext context) throws Exception;
}
