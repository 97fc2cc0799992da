package com.jalderia.ods.flow;

import com.jalderia.ods.document.OfficeDocument;
import com.jalderia.platform.flow.FlowComponentContext;
import com.jalderia.platform.flow.FlowExtension;

/**
 * 发文等功能扩展接口
 */
public interface SendableFlowExtension
        extends FlowExtension<FlowComponentContext>
{
    /**
     * 执行发文操作的逻辑
     *
     * @param context  流转信息
     * @param document 公文对象
     * @throws Exception 如果出现异常
     */
    public void sendDocument(FlowComponentContext context, OfficeDocument document) throws Exception;

    /**
     * 执行发文操作前的校验操作，如果校验不通过则抛出异常
     *
     * @param context  流转信息
     * @param document 公文对象
     * @throws Exception 如果出现异常
     */
    public void checkSendDocument(FlowComponentContext context, OfficeDocument document) throws Exception;
}
