package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;

/**
 * 公文流程上的某一个环节的处理组件，在这个组件中定义了一个或多个公文
 */
public interface DocumentFlowComponent extends OdFlowComponent
{
    /**
     * 读取公文
     *
     * @param context     公文流转上下文
     * @param documentKey 表示文档的键
     * @return 如果没有找到这个key对应的文档，则返回null
     */
    OfficeDocument getDocument(OdFlowContext context, String documentKey) throws Exception;
}
